/*
 * Implements the Blowfish block cipher on arrays the caller owns: expandKey fills a P-array and
 * four S-boxes from a key, and encryptBlock and decryptBlock then transform eight bytes in place
 * using those same arrays. The starting tables are built lazily once and shared; expandKey copies
 * them out and never writes the shared array. The class keeps no per-key state, so the caller
 * holds the five arrays and must run expandKey before either block method.
 */
package VelneRia;

import java.math.BigInteger;

/**
 * Blowfish: 16 rounds over two big-endian 32-bit halves, an 18-word P-array and four S-boxes. The
 * initial tables are the fractional hexadecimal digits of pi, computed once with Machin's formula.
 */
class TableBlockCipher {
    /**
     * Cached starting tables, in order: 18 P words, then four 256-word S-boxes; null until first
     * use.
     */
    private static int[] initial;

    /**
     * Synchronized so that the first callers compute the table only once and all later callers see
     * it finished.
     */
    private static synchronized int[] initialTables() {
        if (initial == null) {
            int words = 18 + 4 * 256;
            // 32 bits per word plus 64 guard bits, which absorb the truncation error of the series
            // divisions and are dropped below.
            int bits = words * 32 + 64;
            BigInteger one = BigInteger.ONE.shiftLeft(bits);
            // pi = 16·atan(1/5) − 4·atan(1/239), with the shifts by 4 and 2 doing the
            // multiplications.
            BigInteger pi = atanInverse(5, one).shiftLeft(4).subtract(atanInverse(239, one).shiftLeft(2));
            // Subtracting 3 leaves only the fractional bits, and shifting right by 64 drops the
            // guard bits, leaving exactly words·32 bits.
            BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits)).shiftRight(64);
            initial = new int[words];
            for (int i = 0; i < words; i++) {
                // Word 0 holds the most significant 32 fractional bits; intValue keeps the low 32
                // bits of each shifted value.
                initial[i] = fraction.shiftRight((words - 1 - i) * 32).intValue();
            }
        }
        return initial;
    }

    /** atan(1/x) scaled by one. */
    private static BigInteger atanInverse(int x, BigInteger one) {
        BigInteger power = one.divide(BigInteger.valueOf(x));
        BigInteger sum = power;
        BigInteger x2 = BigInteger.valueOf((long) x * x);
        // Series 1/x − 1/(3x³) + 1/(5x⁵) − …: power holds one/x^(2n+1), truncated at each step,
        // and the loop stops once it truncates to zero.
        for (int n = 1; power.signum() != 0; n++) {
            power = power.divide(x2);
            BigInteger term = power.divide(BigInteger.valueOf(2L * n + 1));
            sum = (n % 2 == 1) ? sum.subtract(term) : sum.add(term);
        }
        return sum;
    }

    static void expandKey(byte[] key, int[] p, int[] s1, int[] s2, int[] s3, int[] s4) {
        int[] t = initialTables();
        // Offsets follow the table layout: P at 0, then the S-boxes at 18, 274, 530 and 786, each
        // 256 words after the last.
        System.arraycopy(t, 0, p, 0, 18);
        System.arraycopy(t, 18, s1, 0, 256);
        System.arraycopy(t, 274, s2, 0, 256);
        System.arraycopy(t, 530, s3, 0, 256);
        System.arraycopy(t, 786, s4, 0, 256);
        int k = 0;
        for (int i = 0; i < 18; i++) {
            int word = 0;
            for (int j = 0; j < 4; j++) {
                // Key bytes are read cyclically into big-endian words, so a 4-byte key repeats in
                // every P word; key must be non-empty for the modulo.
                word = (word << 8) | (key[k++ % key.length] & 0xFF);
            }
            p[i] ^= word;
        }
        int[] lr = new int[2];
        int[][] tables = {p, s1, s2, s3, s4};
        // Starting from an all-zero block, each encryption's output replaces the next two words
        // and feeds the next encryption. P is therefore finished first and every later step uses
        // the updated entries, so changing the table order would give different subkeys.
        for (int[] table : tables) {
            for (int i = 0; i < table.length; i += 2) {
                encrypt(lr, p, s1, s2, s3, s4);
                table[i] = lr[0];
                table[i + 1] = lr[1];
            }
        }
    }

    private static int f(int x, int[] s1, int[] s2, int[] s3, int[] s4) {
        return ((s1[x >>> 24] + s2[(x >>> 16) & 0xFF]) ^ s3[(x >>> 8) & 0xFF]) + s4[x & 0xFF];
    }

    private static void encrypt(int[] lr, int[] p, int[] s1, int[] s2, int[] s3, int[] s4) {
        int l = lr[0];
        int r = lr[1];
        // Two Feistel rounds per iteration over eight iterations, consuming P[0] to P[15].
        for (int i = 0; i < 16; i += 2) {
            l ^= p[i];
            r ^= f(l, s1, s2, s3, s4);
            r ^= p[i + 1];
            l ^= f(r, s1, s2, s3, s4);
        }
        // The halves are swapped back to undo the last round's exchange, then XORed with P[17] and
        // P[16].
        lr[0] = r ^ p[17];
        lr[1] = l ^ p[16];
    }

    private static void decrypt(int[] lr, int[] p, int[] s1, int[] s2, int[] s3, int[] s4) {
        int l = lr[0];
        int r = lr[1];
        // The same rounds with the P-array in reverse, P[17] down to P[2], finishing with P[1] and
        // P[0], so this exactly inverts encrypt.
        for (int i = 17; i > 1; i -= 2) {
            l ^= p[i];
            r ^= f(l, s1, s2, s3, s4);
            r ^= p[i - 1];
            l ^= f(r, s1, s2, s3, s4);
        }
        lr[0] = r ^ p[0];
        lr[1] = l ^ p[1];
    }

    static void encryptBlock(byte[] block, int[] p, int[] s1, int[] s2, int[] s3, int[] s4) {
        // Only bytes 0 to 7 of block are read and overwritten.
        int[] lr = {getInt(block, 0), getInt(block, 4)};
        encrypt(lr, p, s1, s2, s3, s4);
        putInt(block, 0, lr[0]);
        putInt(block, 4, lr[1]);
    }

    static void decryptBlock(byte[] block, int[] p, int[] s1, int[] s2, int[] s3, int[] s4) {
        int[] lr = {getInt(block, 0), getInt(block, 4)};
        decrypt(lr, p, s1, s2, s3, s4);
        putInt(block, 0, lr[0]);
        putInt(block, 4, lr[1]);
    }

    static int getInt(byte[] b, int off) {
        // Big-endian, with b[off] as the high byte; masking with 0xFF stops negative bytes from
        // sign-extending.
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }

    static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
