package VelneRia;

/**
 * How a command's row is run: in bulk or one by one.
 */
public class ExecutionOptions
{
    final boolean bulk;

    public ExecutionOptions(boolean bulk)
    {
        this.bulk = bulk;
    }
}
