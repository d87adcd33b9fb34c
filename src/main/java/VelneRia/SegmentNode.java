package VelneRia;

/**
 * EDI segment node.
 */
class SegmentNode extends ParentNode {
    SegmentNode(ParentNode parent) {
        super(parent);
    }
}
