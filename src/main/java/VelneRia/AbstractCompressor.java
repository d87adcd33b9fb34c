/*
 * Base for compressors that read from a caller's array and write bits into a shared BitWriter. A
 * subclass's process takes input through setInput and readByte. Callers then drain output with
 * readInto, which counts what it hands out, or with flushInto, which first pads pending bits to a
 * byte boundary. isReady and isFinished each combine the state code with whether the BitWriter is
 * empty.
 */
package VelneRia;

abstract class AbstractCompressor {

    int state;
    long totalBytesRead;
    /** Bytes a subclass hands to its own output. */
    long totalOut;
    BitWriter stream = new BitWriter();
    ByteArrayBuilder buffer;
    int bufferStatus;
    int flushStatus;
    byte[] inputBuf;
    int inputPos;
    int inputEnd;

    public void reset() {
        this.state = 0;
        this.totalBytesRead = 0L;
        this.stream.reset();
        this.bufferStatus = 1;
        this.flushStatus = 1;
    }

    public boolean inputExhausted() {
        // True when every byte up to inputEnd has been read, whatever output the stream holds.
        return this.inputPos == this.inputEnd;
    }

    public boolean isFinished() {
        return this.state == 2 && this.stream.isEmpty();
    }

    public boolean isReady() {
        return this.state == 0 && this.stream.isEmpty();
    }

    /**
     * totalBytesRead grows by the bytes drained to the caller here, not by the input consumed;
     * flushInto does not add to it.
     */
    public int readInto(final byte[] b, final int off, final int len) {
        final int count = this.stream.drain(b, off, len);
        this.totalBytesRead += count;
        return count;
    }

    public int flushInto(final byte[] b, final int off, final int len) {
        if (this.stream.pendingBits > 0) {
            // Emit an empty stored block so pending output becomes byte-aligned
            this.stream.writeBits(0, 3);
            this.stream.alignToByte();
            // Length 0 followed by its complement 65535 completes the header of the empty block.
            this.stream.writeBits(0, 16);
            this.stream.writeBits(65535, 16);
        }
        return this.stream.drain(b, off, len);
    }

    public abstract int process(final byte[] outputBuffer, final int offset, final int length) throws ParseException;

    /**
     * Stores a reference to the array, not a copy. inputEnd is one past the last byte, so off 4
     * and len 10 read indices 4 to 13.
     */
    public void setInput(final byte[] inputBuf, final int off, final int len) {
        this.inputBuf = inputBuf;
        this.inputEnd = off + len;
        this.inputPos = off;
    }

    public void markReading() {
        this.state = 3;
    }

    public void markFinished() {
        this.state = 1;
    }

    /**
     * Masking maps a signed byte to 0..255 (byte -1 becomes 255), which leaves -1 free to mean no
     * input left.
     */
    int readByte() {
        if (!this.inputExhausted()) {
            return this.inputBuf[this.inputPos++] & 0xFF;
        }
        return -1;
    }
}
