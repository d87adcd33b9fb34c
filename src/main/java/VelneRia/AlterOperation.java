/*
 * Immutable holder of one ALTER TABLE column operation: the operation type, the column spec and
 * two flags, each returned by its getter.
 */
package VelneRia;

/**
 * One ALTER TABLE operation on a column. The last constructor flag is not kept.
 */
public class AlterOperation
{
    private final OperationType operation;
    private final ColumnSpec<ColumnType> column;
    private final boolean dialectOnly;
    private final boolean ifNotExists;

    /**
     * Nothing is checked here, so a null operation or column is stored and returned by the getters
     * as is.
     */
    public AlterOperation(OperationType operation, ColumnSpec<ColumnType> column, boolean dialectOnly,
        boolean ifNotExists, boolean flag)
    {
        this.operation = operation;
        this.column = column;
        this.dialectOnly = dialectOnly;
        this.ifNotExists = ifNotExists;
    }

    public OperationType getOperation()
    {
        return operation;
    }

    public ColumnSpec<ColumnType> getColumn()
    {
        return column;
    }

    public boolean isDialectOnly()
    {
        return dialectOnly;
    }

    public boolean isIfNotExists()
    {
        return ifNotExists;
    }
}
