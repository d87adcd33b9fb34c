package VelneRia;

/**
 * Checked error of the cipher layer: a bad key, IV, tag length or block.
 */
public class CipherException extends Exception {
    public CipherException(String message) {
        super(message);
    }
}
