package VelneRia;

/**
 * Receives bytes written by a coder or encoder.
 */
interface OutputSink {
    void write(byte[] b, int off, int len);
}
