package VelneRia;

/**
 * The segments of the partitions, in write order.
 */
class PartitionLayout {
    final SegmentList segments;

    PartitionLayout(int... ids) {
        segments = new SegmentList(ids);
    }

    /** Segment ids in order. */
    static class SegmentList {
        private final int[] ids;

        SegmentList(int[] ids) {
            this.ids = ids;
        }

        int count() {
            return ids.length;
        }

        int idAt(int index) {
            return ids[index];
        }
    }
}
