/*
 * Encrypts and decrypts single 8-byte blocks in place with XTEA. expandKey turns a 16-byte key
 * into the four words that both block methods take.
 */
package VelneRia;

/**
 * XTEA: 64-bit blocks as two big-endian words, a 128-bit key as four big-endian words, 32 cycles.
 */
class KeyedBlockCipher {
    /**
     * Added to sum once per cycle; both block methods must use the same value.
     */
    private static final int DELTA = 0x9E3779B9;

    static void expandKey(byte[] key, int[] keyWords) {
        for (int i = 0; i < 4; i++) {
            keyWords[i] = TableBlockCipher.getInt(key, i * 4);
        }
    }

    static void encryptBlock(byte[] block, int[] k) {
        int v0 = TableBlockCipher.getInt(block, 0);
        int v1 = TableBlockCipher.getInt(block, 4);
        int sum = 0;
        for (int i = 0; i < 32; i++) {
            // The key word for v0 is chosen from sum before DELTA is added, and the one for v1
            // from bits 11 and 12 of sum afterwards; decryptBlock mirrors this order.
            v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
            sum += DELTA;
            v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
        }
        TableBlockCipher.putInt(block, 0, v0);
        TableBlockCipher.putInt(block, 4, v1);
    }

    static void decryptBlock(byte[] block, int[] k) {
        int v0 = TableBlockCipher.getInt(block, 0);
        int v1 = TableBlockCipher.getInt(block, 4);
        // DELTA * 32 wraps in int arithmetic to the value sum holds after the 32 additions in
        // encryptBlock, so the cycles are undone in reverse order.
        int sum = DELTA * 32;
        for (int i = 0; i < 32; i++) {
            v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
            sum -= DELTA;
            v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
        }
        TableBlockCipher.putInt(block, 0, v0);
        TableBlockCipher.putInt(block, 4, v1);
    }
}
