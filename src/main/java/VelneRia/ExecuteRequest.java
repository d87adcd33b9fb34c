package VelneRia;

/**
 * A statement to run, with its request kind (callers pass 1).
 */
public class ExecuteRequest
{
    private final SqlStatement statement;
    private final int kind;

    public ExecuteRequest(SqlStatement statement, int kind)
    {
        this.statement = statement;
        this.kind = kind;
    }

    public SqlStatement getStatement()
    {
        return statement;
    }
}
