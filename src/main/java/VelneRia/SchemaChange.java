package VelneRia;

/**
 * A change to a table's schema.
 */
public class SchemaChange
{
    private final TableName table;

    public SchemaChange(TableName table)
    {
        this.table = table;
    }

    public TableName getTable()
    {
        return table;
    }
}
