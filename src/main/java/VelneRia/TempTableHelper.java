package VelneRia;

/**
 * Creates a table through a connection from column metadata: each column's name, type name
 * (dataType) and nullability.
 */
public class TempTableHelper
{
    /**
     * The two Object arguments are not used; callers pass null.
     */
    public static QueryResult createTable(ConnectionBase connection, TableName table, ColumnInfo[] columns,
        Object unused1, Object unused2, QueryOptions options) throws Exception
    {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(connection.qualifyName(table)).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) sql.append(", ");
            sql.append(connection.quoteIdentifier(columns[i].columnName)).append(' ').append(columns[i].dataType);
            if (!columns[i].nullable) sql.append(" NOT NULL");
        }
        return connection.execute(sql.append(")").toString());
    }
}
