package VelneRia;

/**
 * The new name of a renamed table.
 */
public class NewTableAlteration extends ColumnAlteration
{
    private final TableName name;

    public NewTableAlteration(TableName name)
    {
        super(null);
        this.name = name;
    }

    public TableName getName()
    {
        return name;
    }
}
