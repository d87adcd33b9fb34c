package VelneRia;

import java.security.SecureRandom;

/**
 * Cryptographically strong random bytes for keys and IVs.
 */
class RandomBytes {
    private static final SecureRandom RANDOM = new SecureRandom();

    static byte[] generate(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
