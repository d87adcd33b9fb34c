package VelneRia;

/**
 * The tables of a source, read through a SchemaReader.
 */
public class TableCatalog
{
    private final SchemaReader reader;

    public TableCatalog(SchemaReader reader, SourceDefinition context)
    {
        this.reader = reader;
    }

    /**
     * The columns of the table; a table with no columns cannot be found.
     */
    public ColumnInfo[] getTable(String name)
    {
        ColumnInfo[] columns;
        try {
            columns = reader.readColumns(name);
        } catch (Exception e) {
            throw new ParseException(e);
        }
        if (columns.length == 0) {
            throw new ParseException(0, ErrorMessages.format("The table '{0}' cannot be found.", name));
        }
        return columns;
    }
}
