package VelneRia;

/**
 * Creates the EDI tree nodes of each level.
 */
abstract class NodeFactoryBase {
    public abstract EdiNode createNode(int level, ParentNode parent, String data);
}
