package VelneRia;

/**
 * An UPDATE table SET columns WHERE condition.
 */
public class UpdateStatement extends SqlStatement
{
    public UpdateStatement(ParseContext context)
    {
        super(context, OperationType.UPDATE, StatementType.UNKNOWN);
    }
}
