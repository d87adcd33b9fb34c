package VelneRia;

/**
 * Unchecked error of the parsers, codecs and file managers, with a numeric code.
 */
public class ParseException extends RuntimeException {
    private final int code;

    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ParseException(Throwable cause) {
        super(StringUtils.describe(cause), cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
