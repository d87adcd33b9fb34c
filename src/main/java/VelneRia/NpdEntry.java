package VelneRia;

/**
 * An element of an NpdSet.
 */
class NpdEntry {
}
