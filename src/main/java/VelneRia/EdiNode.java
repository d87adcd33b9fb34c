package VelneRia;

/**
 * A node of an EDI document tree.
 */
abstract class EdiNode {
}
