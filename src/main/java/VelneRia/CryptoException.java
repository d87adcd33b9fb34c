package VelneRia;

/**
 * The library's checked exception: a code (the resource or an HTTP-like status) and a message.
 */
public class CryptoException extends Exception {
    private final String code;

    public CryptoException(String code, String message) {
        super(message);
        this.code = code;
    }

    public CryptoException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
