package VelneRia;

/**
 * A function of string arguments giving a string.
 */
public interface StringFunction {
    String evaluate(String[] params) throws CryptoException;
}
