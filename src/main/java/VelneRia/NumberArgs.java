package VelneRia;

/**
 * Parses the numeric arguments of the string functions.
 */
public class NumberArgs {
    /**
     * Writes the number in text to out[0]; false when text is null or not a number.
     */
    public static boolean tryParse(String text, double[] out) {
        boolean numeric = StringUtils.isNumeric(text);
        if (numeric) {
            out[0] = StringUtils.toDouble(text, 0);
        }
        return numeric;
    }

    public static void reportInvalid(String function, String text) throws CryptoException {
        throw ErrorMessages.createException(function, "The value {0} is not a numeric.", text);
    }
}
