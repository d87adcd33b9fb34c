package VelneRia;

/**
 * Plain holder of column metadata. Fields start as null or false.
 */
class ColumnInfo
{
    public String tableName;

    public String columnName;

    public String alias;

    public String dataType;

    public String format;

    public boolean nullable;

    public boolean primaryKey;
}
