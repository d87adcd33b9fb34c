package VelneRia;

/**
 * The source of a statement's rows: the SELECT of an UPSERT ... SELECT, or the database a
 * script's statements read, whose tables they resolve against.
 */
public class SourceDefinition
{
    private QueryStatement query;
    private java.sql.Connection connection;

    public SourceDefinition(QueryStatement query)
    {
        this.query = query;
    }

    public SourceDefinition(java.sql.Connection connection)
    {
        this.connection = connection;
    }

    public QueryStatement getQuery()
    {
        return query;
    }

    public java.sql.Connection getConnection()
    {
        return connection;
    }
}
