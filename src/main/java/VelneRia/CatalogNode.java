package VelneRia;

/**
 * Tree item for one catalog, labelled with its name.
 */
class CatalogNode extends TreeItem {

    public CatalogNode(final String name) {
        this.name = name;
    }
}
