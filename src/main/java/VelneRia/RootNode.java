package VelneRia;

/**
 * Root of an EDI document tree.
 */
class RootNode extends ParentNode {
    RootNode() {
        super(null);
    }
}
