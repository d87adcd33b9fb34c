/*
 * Applies xz's x86 BCJ filter in place to a buffer. The filter is made on the first apply, in that
 * call's direction, and reused until reset.
 */
package VelneRia;

import org.tukaani.xz.simple.X86;

/**
 * The x86 branch converter (BCJ) over xz's X86 filter.
 */
class BranchFilter implements StreamFilter {
    private X86 filter;

    @Override
    public void reset() {
        filter = null;
    }

    @Override
    public void setProperties(byte[] properties) {
    }

    @Override
    public int apply(byte[] buf, int size, boolean encode) {
        if (filter == null) {
            filter = new X86(encode, 0);
        }
        return filter.code(buf, 0, size);
    }
}
