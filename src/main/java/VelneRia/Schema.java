package VelneRia;

/**
 * The schema of a statement's result.
 */
public interface Schema {
}
