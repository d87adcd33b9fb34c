package VelneRia;

/**
 * An UPSERT INTO table (columns) VALUES (values), or UPSERT ... SELECT when it has a source; it has no OperationType of its own.
 */
public class UpsertStatement extends SqlStatement
{
    public UpsertStatement(ParseContext context)
    {
        super(context, null, StatementType.UNKNOWN);
    }
}
