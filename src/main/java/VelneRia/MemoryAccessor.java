/*
 * Abstract byte-level access whose concrete behaviour is left to subclasses.
 */
package VelneRia;

/**
 * Raw memory access.
 */
abstract class MemoryAccessor {
    public abstract void putBytes(long address, byte[] b, int start, int len);

    public abstract long getLong(byte[] b, int index, int len);
}
