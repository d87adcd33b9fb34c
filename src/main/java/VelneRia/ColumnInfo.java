package VelneRia;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plain holder of column metadata. Fields start as null or false.
 */
class ColumnInfo implements ColumnMeta
{
    public String tableName;

    public String columnName;

    public String alias;

    public String dataType;

    public String format;

    public boolean nullable;

    public boolean primaryKey;

    public int ordinal;

    public String catalogName;

    public String schemaName;

    public String baseTableName;

    /** The java.sql.Types code. */
    public int type;

    public int length;

    public int precision;

    public int scale;

    public boolean readOnly;

    /** Whether SELECT * includes the column; unlike the other flags it starts as true. */
    public boolean included = true;

    /** Named properties, matched without regard to case. */
    public final Map<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public ColumnInfo()
    {
    }

    /**
     * Of the seven flags the first is the key flag, the fourth nullable and the fifth read-only;
     * the others and the two strings after them are not kept. props is a flat name, value list.
     */
    public ColumnInfo(int ordinal, String catalog, String schema, String table, String baseTable, String name,
            String label, int sqlType, int unused, int length, int precision, int scale, boolean key,
            boolean flag2, boolean flag3, boolean nullable, boolean readOnly, boolean flag6, boolean flag7,
            String text1, String text2, List props)
    {
        this.ordinal = ordinal;
        this.catalogName = catalog;
        this.schemaName = schema;
        this.tableName = table;
        this.baseTableName = baseTable;
        this.columnName = name;
        this.alias = label;
        this.type = sqlType;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
        this.primaryKey = key;
        this.nullable = nullable;
        this.readOnly = readOnly;
        for (int i = 0; props != null && i + 1 < props.size(); i += 2)
        {
            attributes.put(String.valueOf(props.get(i)), (String) props.get(i + 1));
        }
    }

    /** The alias, else the column name. */
    public String getName()
    {
        return StringUtils.isEmpty(alias) ? columnName : alias;
    }

    public String getLabel()
    {
        return getName();
    }

    public String getValue()
    {
        return getName();
    }

    public String getColumnName()
    {
        return columnName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getSchemaName()
    {
        return schemaName;
    }

    public int getType()
    {
        return type;
    }

    public String getProperty(String name)
    {
        return attributes.get(name);
    }

    public boolean isKey()
    {
        return primaryKey;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public boolean isIncluded()
    {
        return included;
    }
}
