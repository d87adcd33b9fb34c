/*
 * Computes the digest of a byte array in one call, using the JDK MessageDigest algorithm the
 * caller names.
 */
package VelneRia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests for the functions.
 */
public class ServiceHelper {
    public static byte[] hash(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm).digest(data);
    }
}
