package VelneRia;

/**
 * One schema of a catalog and the source of its tables and views.
 */
class SchemaEntry {
    public final String name;
    public final Database source;

    public SchemaEntry(String name, Database source) {
        this.name = name;
        this.source = source;
    }
}
