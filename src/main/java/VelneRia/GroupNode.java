package VelneRia;

/**
 * EDI group node.
 */
class GroupNode extends ParentNode {
    GroupNode(ParentNode parent) {
        super(parent);
    }
}
