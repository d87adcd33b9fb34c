package VelneRia;

/**
 * A DELETE FROM table WHERE condition.
 */
public class DeleteStatement extends SqlStatement
{
    public DeleteStatement(ParseContext context)
    {
        super(context, OperationType.DELETE, StatementType.UNKNOWN);
    }
}
