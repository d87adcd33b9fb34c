package VelneRia;

/**
 * Gives the size of each segment by its id.
 */
interface SegmentSizes {
    SegmentInfo getInfo(int key);
}
