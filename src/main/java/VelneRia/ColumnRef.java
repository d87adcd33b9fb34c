package VelneRia;

/**
 * A column named in a statement: its table (may be null), its name and the source column name.
 */
class ColumnRef implements ColumnEntry {
    private final TableReference tableRef;
    private final String name;
    private final String columnName;

    public ColumnRef(TableReference tableRef, String name, String columnName) {
        this.tableRef = tableRef;
        this.name = name;
        this.columnName = columnName;
    }

    public TableReference getTableRef() {
        return tableRef;
    }

    public String getName() {
        return name;
    }

    public String getColumnName() {
        return columnName;
    }
}
