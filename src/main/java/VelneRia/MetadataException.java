package VelneRia;

/**
 * A metadata lookup failed (code "500").
 */
public class MetadataException extends CryptoException {
    public MetadataException(String message) {
        super("500", message);
    }

    public MetadataException(Throwable cause) {
        super("500", StringUtils.describe(cause), cause);
    }
}
