package VelneRia;

/**
 * A change to a table's columns.
 */
public interface ColumnChange
{
}
