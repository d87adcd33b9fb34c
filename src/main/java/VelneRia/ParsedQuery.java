package VelneRia;

/**
 * A parsed statement as handed to an operation: its parse context, write operation and statement.
 */
public interface ParsedQuery
{
    ParseContext getContext();

    OperationType getOperation();

    SqlStatement getStatement();
}
