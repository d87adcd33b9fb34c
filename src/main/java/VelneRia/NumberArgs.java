package VelneRia;

/**
 * Parses the numeric arguments of the string functions.
 */
public class NumberArgs {
    /**
     * Writes the number in text to out[0]; false when text is null or not a number.
     */
    public static boolean tryParse(String text, double[] out) {
        if (text == null) {
            return false;
        }
        try {
            out[0] = Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void reportInvalid(String function, String text) throws CryptoException {
        throw ErrorMessages.createException(function, "The value {0} is not a numeric.", text);
    }
}
