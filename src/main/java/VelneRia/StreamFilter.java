package VelneRia;

/**
 * An in-place filter of a coder chain.
 */
interface StreamFilter {
    void reset();

    void setProperties(byte[] properties);

    /** Filters buf[0..size) in place; returns the count of bytes done (0 = cannot proceed). */
    int apply(byte[] buf, int size, boolean encode);
}
