package VelneRia;

/**
 * The options of a parse; none are read yet.
 */
public class ParseSettings {
}
