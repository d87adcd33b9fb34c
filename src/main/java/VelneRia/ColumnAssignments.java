package VelneRia;

/**
 * The ordered column = value items of an INSERT, UPSERT or UPDATE.
 */
public class ColumnAssignments extends PropertyList<Property>
{
}
