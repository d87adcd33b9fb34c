package VelneRia;

/**
 * Reads bits least significant first out of a byte array.
 */
class BitReader {
    private final byte[] data;
    private long bitPos;

    public BitReader(byte[] data) {
        this.data = data;
    }

    public boolean isByteAligned() {
        return (bitPos & 7) == 0;
    }

    /** Returns the next n bits (n at most 31), or -1 when fewer remain. */
    public int readBits(int n) {
        if (bitPos + n > data.length * 8L) {
            return -1;
        }
        int v = 0;
        for (int i = 0; i < n; i++, bitPos++) {
            v |= ((data[(int) (bitPos >>> 3)] >>> (bitPos & 7)) & 1) << i;
        }
        return v;
    }
}
