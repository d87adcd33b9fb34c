package VelneRia;

/**
 * Where a writer sends its output.
 */
public interface OutputTarget {
}
