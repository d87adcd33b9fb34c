package VelneRia;

/**
 * Size and storage options of one segment.
 */
class SegmentInfo {
    final long length;
    final Object options;

    SegmentInfo(long length, Object options) {
        this.length = length;
        this.options = options;
    }
}
