package VelneRia;

/**
 * Tree item for one schema, labelled with its name.
 */
class SchemaNode extends TreeItem {

    private final String name;

    public SchemaNode(final String name) {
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
