package VelneRia;

/**
 * Metadata of one statement parameter.
 */
public class ParameterMeta {
}
