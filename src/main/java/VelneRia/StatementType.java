package VelneRia;

/**
 * The kind of a statement as far as callers tell them apart.
 */
public enum StatementType
{
    SELECT, UNKNOWN
}
