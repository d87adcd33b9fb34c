/*
 * An interchange level of the node tree; it adds nothing to ParentNode.
 */
package VelneRia;

/**
 * EDI interchange node.
 */
class InterchangeNode extends ParentNode {
    InterchangeNode(ParentNode parent) {
        super(parent);
    }
}
