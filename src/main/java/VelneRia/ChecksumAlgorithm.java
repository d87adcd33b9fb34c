package VelneRia;

/**
 * A running checksum.
 */
interface ChecksumAlgorithm {
    void update(byte[] data, int off, int len);

    long getValue();
}
