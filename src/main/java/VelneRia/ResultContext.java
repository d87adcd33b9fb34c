package VelneRia;

/**
 * The state a result set is built from.
 */
public class ResultContext {
}
