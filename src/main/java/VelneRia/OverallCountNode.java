package VelneRia;

/**
 * EDI overall count node.
 */
class OverallCountNode extends EdiNode {
}
