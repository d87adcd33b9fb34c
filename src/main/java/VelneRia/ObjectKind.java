package VelneRia;

/**
 * The kind of a database object.
 */
public enum ObjectKind
{
    TABLE, VIEW, PROCEDURE
}
