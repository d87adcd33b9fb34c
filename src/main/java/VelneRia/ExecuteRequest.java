package VelneRia;

/**
 * A statement to run, with the number of times it is run for (1 for a single run).
 */
public class ExecuteRequest
{
    private final SqlStatement statement;
    private final int count;

    public ExecuteRequest(SqlStatement statement, int count)
    {
        this.statement = statement;
        this.count = count;
    }

    public SqlStatement getStatement()
    {
        return statement;
    }
}
