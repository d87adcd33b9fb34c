package VelneRia;

import java.io.OutputStream;

/**
 * Keeps segment bytes and their CRC-32 checksums.
 */
interface SegmentStorage {
    /** A stream for the segment's bytes, or null. */
    OutputStream openStream(int key, Object options);

    void write(int key, byte[] b, int off, int len);

    void store(int key, int crc);
}
