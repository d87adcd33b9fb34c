package VelneRia;

/**
 * A remote file operation failed (code "500").
 */
public class RemoteFileAccessException extends CryptoException {
    public RemoteFileAccessException(String message) {
        super("500", message);
    }
}
