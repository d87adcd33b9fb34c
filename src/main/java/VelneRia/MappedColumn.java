package VelneRia;

/**
 * A result column mapped onto a column of a source table.
 */
class MappedColumn extends ColumnRef {
    public MappedColumn(TableReference table, String name) {
        this(table, name, name);
    }

    public MappedColumn(TableReference table, String name, String columnName) {
        super(table, name, columnName);
    }
}
