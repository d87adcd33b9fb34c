package VelneRia;

/**
 * Collects bits least significant first (deflate order) into whole bytes that drain hands out.
 */
class BitWriter {
    private final ByteArrayBuilder out = new ByteArrayBuilder();
    private int bitBuffer;
    /** Bits held in the partial byte. */
    int pendingBits;

    public void writeBits(int value, int n) {
        for (int i = 0; i < n; i++) {
            bitBuffer |= ((value >>> i) & 1) << pendingBits;
            if (++pendingBits == 8) {
                alignToByte();
            }
        }
    }

    /** Completes the partial byte with zero bits. */
    public void alignToByte() {
        if (pendingBits > 0) {
            out.appendByte((byte) bitBuffer);
            bitBuffer = 0;
            pendingBits = 0;
        }
    }

    public boolean isEmpty() {
        return out.length() == 0 && pendingBits == 0;
    }

    /** Moves up to len whole bytes into b at off; returns their count. */
    public int drain(byte[] b, int off, int len) {
        int n = Math.min(len, out.length());
        System.arraycopy(out.bytes(), 0, b, off, n);
        out.consume(n);
        return n;
    }

    public void reset() {
        out.clear();
        bitBuffer = 0;
        pendingBits = 0;
    }
}
