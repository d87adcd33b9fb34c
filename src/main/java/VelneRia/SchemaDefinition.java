package VelneRia;

/**
 * A SELECT-like schema: its columns read from one table. The remaining parts of a SELECT
 * (filters, grouping, ordering, flags) are taken by the constructor but not kept.
 */
class SchemaDefinition implements Schema {
    private final ColumnList columns;
    private final TableReference from;

    public SchemaDefinition(ColumnList columns, Object p2, Object p3, Object p4, Object p5, boolean f6,
            TableReference from, Object p8, boolean f9, Object p10, Object p11, boolean f12, Object p13) {
        this.columns = columns;
        this.from = from;
    }

    public ColumnList getColumns() {
        return columns;
    }

    public TableReference getFrom() {
        return from;
    }
}
