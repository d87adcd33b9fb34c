package VelneRia;

/**
 * Root of the string functions.
 */
public abstract class BaseFunction {
}
