package VelneRia;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A provider's database connection: runs statement text over the JDBC connection of its
 * ProviderConnection and builds the tables a sync run needs. Subclasses supply the product's
 * name and its own statements. Identifiers are quoted [x].
 */
public abstract class ConnectionBase
{
    protected ProviderConnection owner;
    protected java.sql.Connection connection;
    protected ConnectionOptions options;
    protected Dialect dialect;
    protected IdentifierRules identifierRules;

    public ConnectionBase(ProviderConnection owner)
    {
        this.owner = owner;
        options = createOptions();
    }

    public abstract String getProductName();

    /**
     * Opens the JDBC connection on first use, then runs afterConnect.
     */
    public void connect() throws Exception
    {
        boolean firstTime = connection == null;
        if (firstTime) {
            connection = owner.getJdbcConnection();
        }
        afterConnect(firstTime);
    }

    protected void afterConnect(boolean firstTime) throws Exception
    {
        identifierRules = createIdentifierRules();
    }

    protected ConnectionOptions createOptions()
    {
        return new ConnectionOptions();
    }

    public IdentifierRules createIdentifierRules()
    {
        return new IdentifierWordList();
    }

    /**
     * Creates the table here with the columns the table of the same name has on the source
     * connection.
     */
    public QueryResult createTable(java.sql.Connection source, TableName tableName, QueryOptions queryOptions)
        throws Exception
    {
        ColumnInfo[] columns = readColumns(source, tableName.catalog(), tableName.schema(), tableName.name(), null);
        return TempTableHelper.createTable(this, tableName, columns, null, null, queryOptions);
    }

    public abstract TableName createTempTable(TableName source, TableName target, boolean overwrite, QueryOptions queryOptions)
        throws Exception;

    public abstract void applyChanges(TableName sourceTable, TableName targetTable, QueryOptions options) throws Exception;

    public abstract TableName createDeleteTempTable(TableName targetTable, String flagColumn, ArrayList<String> keyColumns)
        throws Exception;

    public abstract String buildMergeStatement(TableName targetTable, String flagColumn, String deleteTempTableName,
        ArrayList<String> keyColumns) throws Exception;

    /**
     * Runs the statement text, binding the given parameter values, else the statement's own, in
     * order. The timeout is in seconds, 0 for none.
     */
    public QueryResult execute(ExecuteRequest request, List<?> parameters, int timeout) throws Exception
    {
        if (connection == null) {
            connect();
        }
        SqlStatement statement = request.getStatement();
        if (parameters == null) {
            parameters = statement.getParameters();
        }
        log(3, "Executing: {0}", new Object[] { statement.getText() });
        try (PreparedStatement ps = connection.prepareStatement(statement.getText())) {
            ps.setQueryTimeout(timeout);
            for (int i = 0; parameters != null && i < parameters.size(); i++) {
                ps.setObject(i + 1, parameters.get(i));
            }
            ps.execute();
            return new QueryResult(Math.max(ps.getUpdateCount(), 0));
        }
    }

    protected QueryResult execute(String sql) throws Exception
    {
        return execute(new ExecuteRequest(new SqlStatement(sql, null, StatementType.UNKNOWN), 1), null, 0);
    }

    protected void log(int level, String pattern, Object[] arguments)
    {
        EventLog logger = owner.getLogger();
        if (logger != null) {
            logger.log(level, LogCategory.TRAFFIC, pattern, arguments);
        }
    }

    protected ColumnInfo[] getColumns(String catalog, String schema, String table, String columnPattern) throws Exception
    {
        if (connection == null) {
            connect();
        }
        return readColumns(connection, catalog, schema, table, columnPattern);
    }

    /**
     * The columns of a table from the connection's metadata; auto-increment and generated columns
     * are read-only. An empty catalog or schema means the connection's current one.
     */
    static ColumnInfo[] readColumns(java.sql.Connection conn, String catalog, String schema, String table,
        String columnPattern) throws Exception
    {
        ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        DatabaseMetaData meta = conn.getMetaData();
        try (ResultSet rs = meta.getColumns(StringUtils.isEmpty(catalog) ? conn.getCatalog() : catalog,
            StringUtils.isEmpty(schema) ? conn.getSchema() : schema, table, columnPattern)) {
            while (rs.next()) {
                ColumnInfo column = new ColumnInfo();
                column.schemaName = rs.getString("TABLE_SCHEM");
                column.tableName = rs.getString("TABLE_NAME");
                column.columnName = rs.getString("COLUMN_NAME");
                column.dataType = rs.getString("TYPE_NAME");
                column.type = rs.getInt("DATA_TYPE");
                column.length = column.precision = rs.getInt("COLUMN_SIZE");
                column.scale = rs.getInt("DECIMAL_DIGITS");
                column.nullable = rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls;
                column.readOnly = "YES".equals(rs.getString("IS_AUTOINCREMENT"))
                    || "YES".equals(rs.getString("IS_GENERATEDCOLUMN"));
                columns.add(column);
            }
        }
        return columns.toArray(new ColumnInfo[0]);
    }

    /**
     * The name of the staging table for a name part; null stays null.
     */
    protected String toTempName(String name)
    {
        return StringUtils.isEmpty(name) ? name : name + "_tmp";
    }

    /**
     * [name]; a dotted name is quoted part by part, e.g. [ds_tmp].[Orders_tmp].
     */
    protected static String quoteIdentifier(String name)
    {
        return "[" + name.replace("]", "]]").replace(".", "].[") + "]";
    }

    /**
     * [catalog].[schema].[name] for the non-empty parts.
     */
    protected String qualifyName(TableName table)
    {
        return qualifyName(table.getParts());
    }

    static String qualifyName(String... parts)
    {
        return StringUtils.join(".", Arrays.stream(parts).filter(p -> !StringUtils.isEmpty(p))
            .map(ConnectionBase::quoteIdentifier).toArray(String[]::new));
    }

    /**
     * The name as the dialect writes it: empty parts are left out.
     */
    protected TableName tableName(TableName table, Dialect dialect)
    {
        return new TableName(StringUtils.isEmpty(table.catalog()) ? null : table.catalog(),
            StringUtils.isEmpty(table.schema()) ? null : table.schema(), table.name());
    }

    protected String flattenTableName(String catalog, String schema, String table)
    {
        return StringUtils.join("_", new String[] { catalog, schema, table }, true);
    }

    /**
     * Creates an empty table, dropping any table of that name first when asked.
     */
    protected void prepareTempTable(TableName table, boolean dropFirst) throws Exception
    {
        if (dropFirst) {
            execute("DROP TABLE IF EXISTS " + qualifyName(table));
        }
        execute("CREATE TABLE " + qualifyName(table) + " ()");
    }

    /**
     * Adds a column of the given SQL type name (VARCHAR when null).
     */
    protected void addColumn(TableName table, String column, Object type, boolean notNull) throws Exception
    {
        execute("ALTER TABLE " + qualifyName(table) + " ADD COLUMN " + quoteIdentifier(column) + " "
            + (type == null ? "VARCHAR" : type) + (notNull ? " NOT NULL" : ""));
    }

    /**
     * A value as SQL literal text: NULL, true/false, a plain number, else a quoted string.
     */
    protected String toSqlLiteral(Object value, int sqlType, int scale)
    {
        if (value == null) return "NULL";
        switch (sqlType) {
        case Types.BOOLEAN: case Types.BIT:
            return String.valueOf(StringUtils.toBoolean(String.valueOf(value), false));
        case Types.DECIMAL: case Types.NUMERIC:
            return new java.math.BigDecimal(value.toString()).setScale(scale, java.math.RoundingMode.HALF_UP).toPlainString();
        case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
        case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
            return String.valueOf(value);
        default:
            return "'" + String.valueOf(value).replace("'", "''") + "'";
        }
    }
}
