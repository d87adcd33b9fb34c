/*
 * Holds the parts of a table reference as parsed: the name parts are fixed at construction, and
 * only the alias can change later.
 */
package VelneRia;

/**
 * A table named in a statement, optionally qualified by server and database, with its alias.
 */
public class TableReference {
    private final String server;
    private final String database;
    private final String name;
    /**
     * Mutable and null until setAlias is called, unlike the final name parts.
     */
    private String alias;

    /**
     * An unqualified reference: server and database are null.
     */
    public TableReference(String name) {
        this(null, null, name);
    }

    public TableReference(String server, String database, String name) {
        this.server = server;
        this.database = database;
        this.name = name;
    }

    public String getServer() {
        return server;
    }

    public String getDatabase() {
        return database;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
