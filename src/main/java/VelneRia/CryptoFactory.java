/*
 * Builds ciphers and digests from their names and sets a cipher's chain mode, padding, key and IV
 * by writing them straight to it. Names match without regard to case: only "AES256" yields a
 * cipher and only "sha256" a digest, and any other name throws CipherException.
 */
package VelneRia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Creates ciphers and digests by name and configures them.
 */
class CryptoFactory {
    static BaseCipher createCipher(String name) throws CipherException {
        if ("AES256".equalsIgnoreCase(name)) {
            return new AesCipher();
        }
        throw new CipherException("Unsupported cipher " + name + ".");
    }

    /** Chain mode, 1 = CBC. */
    static void setMode(BaseCipher cipher, int mode) throws CipherException {
        cipher.chainMode = mode;
    }

    /** Padding, 3 = zeros. */
    static void setPadding(BaseCipher cipher, int padding) throws CipherException {
        cipher.padding = padding;
    }

    static void setKey(BaseCipher cipher, byte[] key) throws CipherException {
        cipher.setKey(key);
    }

    static void setIv(BaseCipher cipher, byte[] iv) throws CipherException {
        cipher.setIv(iv);
    }

    static DigestEngine createDigest(String name) throws CipherException {
        try {
            if ("sha256".equalsIgnoreCase(name)) {
                // A NoSuchAlgorithmException from the platform is rethrown as a CipherException
                // carrying its message.
                return new DigestEngine(MessageDigest.getInstance("SHA-256"));
            }
        } catch (NoSuchAlgorithmException ex) {
            throw new CipherException(ex.getMessage());
        }
        throw new CipherException("Unsupported digest " + name + ".");
    }

    /**
     * Returns the hash that DigestEngine.finish stored; it is null until finish has run, so finish
     * must be called first.
     */
    static byte[] digest(DigestEngine engine) throws CipherException {
        return engine.hash;
    }
}
