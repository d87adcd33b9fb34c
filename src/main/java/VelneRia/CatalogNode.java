package VelneRia;

/**
 * Tree item for one catalog, labelled with its name.
 */
class CatalogNode extends TreeItem {

    private final String name;

    public CatalogNode(final String name) {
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
