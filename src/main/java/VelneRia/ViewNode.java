package VelneRia;

/**
 * Tree item for one view, labelled with its name.
 */
class ViewNode extends TreeItem {

    private final String name;

    public ViewNode(final String name) {
        this.name = name;
    }

    @Override
    public String getLabel() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
