package VelneRia;

/**
 * The DDL fragments of a database product: renames, column definitions, primary keys and
 * literal escaping.
 */
public abstract class Dialect
{
    public abstract String renameTableSql(SchemaChange change) throws Exception;

    public abstract String columnDefinitionSql(ColumnDefinition definition) throws Exception;

    /**
     * The table's PRIMARY KEY clause; none by default.
     */
    public String primaryKeySql(ColumnDefinitions<ColumnDefinition> columns) throws Exception
    {
        return null;
    }

    public abstract String renameColumnSql(ColumnChange change) throws Exception;

    public abstract String escapeString(String literal, String leftQuote, String rightQuote);

    public abstract IdentifierFormat getIdentifierFormat();
}
