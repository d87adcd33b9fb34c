package VelneRia;

/**
 * An INSERT INTO table (columns) VALUES (values).
 */
public class InsertStatement extends SqlStatement
{
    public InsertStatement(ParseContext context)
    {
        super(context, OperationType.INSERT, StatementType.UNKNOWN);
    }
}
