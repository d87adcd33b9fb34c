package VelneRia;

import java.util.Arrays;

/**
 * Byte array helpers.
 */
public class ByteArrays {
    /** Copies len bytes from off; past the end of b the copy is padded with zeros. */
    public static byte[] copyRange(byte[] b, int off, int len) {
        byte[] result = new byte[len];
        if (b != null && off < b.length) {
            System.arraycopy(b, off, result, 0, Math.min(len, b.length - off));
        }
        return result;
    }

    public static boolean areEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static byte[] copy(byte[] b) {
        return b == null ? null : b.clone();
    }

    public static void copy(byte[] src, int srcPos, byte[] dst, int dstPos, int len) {
        System.arraycopy(src, srcPos, dst, dstPos, len);
    }

    /** The bytes of a followed by those of b. */
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
