package VelneRia;

/**
 * Finds the column a column reference names, given the table the statement reads.
 */
abstract class TableResolver {
    public abstract ColumnInfo resolveColumn(TableReference tableRef, ColumnRef column) throws Exception;
}
