package VelneRia;

/**
 * EDI message node.
 */
class MessageNode extends ParentNode {
    MessageNode(ParentNode parent) {
        super(parent);
    }
}
