package VelneRia;

/**
 * The kind of an ALTER TABLE action.
 */
public enum AlterAction
{
    RENAME_COLUMN
}
