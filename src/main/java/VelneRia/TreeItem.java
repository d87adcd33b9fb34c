package VelneRia;

/**
 * A node of the metadata tree; the tree shows its label.
 */
abstract class TreeItem {
    public abstract String getLabel();
}
