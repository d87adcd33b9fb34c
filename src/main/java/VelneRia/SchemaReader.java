package VelneRia;

/**
 * Reads table columns from a database's metadata: the given connection, else the source's.
 */
public class SchemaReader
{
    private final java.sql.Connection connection;

    public SchemaReader(Object source, SourceDefinition context)
    {
        this.connection = source != null ? (java.sql.Connection) source : context.getConnection();
    }

    public ColumnInfo[] readColumns(String table) throws Exception
    {
        return ConnectionBase.readColumns(connection, null, null, table, null);
    }
}
