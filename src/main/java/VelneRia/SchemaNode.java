package VelneRia;

/**
 * Tree item for one schema, labelled with its name.
 */
class SchemaNode extends TreeItem {

    public SchemaNode(final String name) {
        this.name = name;
    }
}
