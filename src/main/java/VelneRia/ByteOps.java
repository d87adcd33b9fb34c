package VelneRia;

import java.lang.reflect.Field;

/**
 * Raw memory helpers over sun.misc.Unsafe.
 */
class ByteOps {
    private static final sun.misc.Unsafe UNSAFE;

    static {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            UNSAFE = (sun.misc.Unsafe) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Copies len bytes of b from start to the memory at address. */
    public static void putBytes(long address, byte[] b, int start, int len) {
        UNSAFE.copyMemory(b, sun.misc.Unsafe.ARRAY_BYTE_BASE_OFFSET + start, null, address, len);
    }

    /** Reads len (at most 8) bytes of b from index as a little-endian number. */
    public static long getLong(byte[] b, int index, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (b[index + i] & 0xFF);
        }
        return v;
    }
}
