package VelneRia;

import java.sql.Types;

/**
 * Creates a table through a connection from column metadata: each column's name, type name
 * (dataType) with its length or precision and scale, and nullability.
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
            switch (columns[i].type) {
            case Types.CHAR: case Types.VARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.BINARY: case Types.VARBINARY:
                sql.append('(').append(columns[i].length).append(')');
                break;
            case Types.DECIMAL: case Types.NUMERIC:
                sql.append('(').append(columns[i].precision).append(", ").append(columns[i].scale).append(')');
            }
            if (!columns[i].nullable) sql.append(" NOT NULL");
        }
        return connection.execute(sql.append(")").toString());
    }
}
