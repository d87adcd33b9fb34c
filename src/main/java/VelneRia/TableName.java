package VelneRia;

/**
 * A qualified table name for DDL: catalog, schema and table, where catalog and schema may be null.
 */
public class TableName
{
    private final String catalog;
    private final String schema;
    private final String name;

    public TableName(String catalog, String schema, String name)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public String catalog()
    {
        return catalog;
    }

    public String schema()
    {
        return schema;
    }

    public String name()
    {
        return name;
    }

    /**
     * The non-empty parts joined with ".", e.g. ds.Orders.
     */
    public String fullName()
    {
        return StringUtils.join(".", getParts(), true);
    }

    /**
     * {catalog, schema, name}, with null for an absent part.
     */
    public String[] getParts()
    {
        return new String[] { catalog, schema, name };
    }
}
