package VelneRia;

/**
 * Holds encoded bytes.
 */
class EncodedBytes {
    byte[] bytes;

    EncodedBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
