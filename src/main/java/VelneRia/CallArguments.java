package VelneRia;

/**
 * The arguments of a function call as the parser hands them to an ArgumentResolver.
 */
public interface CallArguments {
}
