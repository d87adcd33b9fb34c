package VelneRia;

/**
 * A function over a list of values, with extra parameters, giving a string.
 */
public interface StringArrayFunction {
    String apply(String[] values, String[] params) throws CryptoException;
}
