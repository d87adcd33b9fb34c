package VelneRia;

/**
 * Renames a table; the alteration carries the new name.
 */
public class RenameTableChange extends SchemaChange
{
    private final ColumnAlteration alteration;

    public RenameTableChange(TableName table, ColumnAlteration alteration)
    {
        super(table);
        this.alteration = alteration;
    }

    public ColumnAlteration getAlteration()
    {
        return alteration;
    }
}
