package VelneRia;

/**
 * Marks an error that is handled where it is caught and never shown to the caller.
 */
public class SilentException extends CryptoException {
    public SilentException(String code, String message) {
        super(code, message);
    }
}
