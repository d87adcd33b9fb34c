package VelneRia;

/**
 * A field of a row that a command writes.
 */
public class FieldItem
{
}
