package VelneRia;

import java.util.Arrays;

/**
 * A growable byte array. Also serves as a FIFO: consume drops bytes from the front.
 */
class ByteArrayBuilder {
    private byte[] data = new byte[16];
    private int count;

    private void ensure(int extra) {
        if (count + extra > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, count + extra));
        }
    }

    public void append(byte[] b) {
        appendRange(b, 0, b.length);
    }

    /** Appends b[from] up to, not including, b[to]. */
    public void appendRange(byte[] b, int from, int to) {
        ensure(to - from);
        System.arraycopy(b, from, data, count, to - from);
        count += to - from;
    }

    public void appendByte(byte b) {
        ensure(1);
        data[count++] = b;
    }

    public void set(byte[] b) {
        setRange(b, 0, b.length);
    }

    /** Replaces the content with len bytes of b from off. */
    public void setRange(byte[] b, int off, int len) {
        byte[] copy = Arrays.copyOfRange(b, off, off + len);
        count = 0;
        append(copy);
    }

    public byte[] subBytes(int start, int len) {
        return Arrays.copyOfRange(data, start, start + len);
    }

    public byte[] prefix(int n) {
        return subBytes(0, n);
    }

    /** The content; may be the internal array when it is exactly full. */
    public byte[] bytes() {
        return count == data.length ? data : toByteArray();
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, count);
    }

    public byte byteAt(int i) {
        return data[i];
    }

    public int length() {
        return count;
    }

    public int size() {
        return length();
    }

    public void clear() {
        count = 0;
    }

    public void truncate(int n) {
        if (n < count) {
            count = n;
        }
    }

    /** Drops the first n bytes. */
    public void consume(int n) {
        n = Math.min(n, count);
        System.arraycopy(data, n, data, 0, count - n);
        count -= n;
    }

    public static boolean regionEquals(byte[] a, int aOff, byte[] b, int bOff, int n) {
        return Arrays.equals(a, aOff, aOff + n, b, bOff, bOff + n);
    }
}
