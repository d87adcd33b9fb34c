package VelneRia;

import java.io.OutputStream;

/**
 * Output spread over segments, with a declared total length.
 */
interface SegmentedOutput {
    long getTotalLength();

    void setTotalLength(long length);

    OutputStream asStream();

    long getTotalWritten();
}
