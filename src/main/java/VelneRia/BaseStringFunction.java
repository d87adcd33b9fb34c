package VelneRia;

/**
 * A formatter: turns one value, given parameters, into a string.
 */
public abstract class BaseStringFunction extends BaseFunction {
    public abstract String apply(String value, String[] params) throws CryptoException;
}
