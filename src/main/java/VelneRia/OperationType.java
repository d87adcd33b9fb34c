package VelneRia;

/**
 * The write operation of a statement, or the change of an ALTER TABLE.
 */
public enum OperationType
{
    INSERT, UPDATE, DELETE, ADD_COLUMN
}
