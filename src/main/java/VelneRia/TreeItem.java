package VelneRia;

/**
 * A node of the metadata tree; the tree shows its label, the node's name.
 */
abstract class TreeItem {
    protected String name;

    public String getLabel() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
