/*
 * Holds a selected column name and the name it is exposed under.
 */
package VelneRia;

/**
 * One selected column with its optional alias.
 */
public class SelectColumn {
    private final String name;
    private final String alias;

    public SelectColumn(String name, String alias) {
        this.name = name;
        // A null alias falls back to the name, so the alias equals the name when none is given.
        this.alias = alias == null ? name : alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }
}
