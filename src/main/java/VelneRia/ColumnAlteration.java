/*
 * Wraps a single AlterAction as a ColumnChange; it is set once and returned unchanged by
 * getAction.
 */
package VelneRia;

/**
 * One ALTER TABLE action.
 */
public class ColumnAlteration implements ColumnChange
{
    private final AlterAction action;

    public ColumnAlteration(AlterAction action)
    {
        this.action = action;
    }

    public AlterAction getAction()
    {
        return action;
    }
}
