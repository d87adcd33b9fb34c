package VelneRia;

/**
 * Tree item for one view, labelled with its name.
 */
class ViewNode extends TreeItem {

    public ViewNode(final String name) {
        this.name = name;
    }
}
