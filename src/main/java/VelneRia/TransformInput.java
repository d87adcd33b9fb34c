package VelneRia;

/**
 * Source of a coder's input bytes.
 */
interface TransformInput {
    /** Returns the count of bytes read, or -1 at the end. */
    int read(byte[] b, int off, int len);
}
