package VelneRia;

/**
 * A statement to run; the request kind that callers pass (1) is not kept.
 */
public class ExecuteRequest
{
    private final SqlStatement statement;

    public ExecuteRequest(SqlStatement statement, int kind)
    {
        this.statement = statement;
    }

    public SqlStatement getStatement()
    {
        return statement;
    }
}
