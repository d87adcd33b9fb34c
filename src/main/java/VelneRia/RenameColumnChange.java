/*
 * Describes a column rename as an alteration tagged RENAME_COLUMN, holding the column specs from
 * before and after the change.
 */
package VelneRia;

/**
 * Renames a column.
 */
public class RenameColumnChange extends ColumnAlteration
{
    private final ColumnSpec<?> oldColumn;
    private final ColumnSpec<?> newColumn;

    /**
     * Both specs are stored exactly as passed, and neither is checked for null.
     */
    public RenameColumnChange(ColumnSpec<?> oldColumn, ColumnSpec<?> newColumn)
    {
        super(AlterAction.RENAME_COLUMN);
        this.oldColumn = oldColumn;
        this.newColumn = newColumn;
    }

    public ColumnSpec<?> getOldColumn()
    {
        return oldColumn;
    }

    public ColumnSpec<?> getNewColumn()
    {
        return newColumn;
    }
}
