package VelneRia;

/**
 * One statement as sent to the provider for a row.
 */
public class Command
{
    final SqlStatement statement;

    public Command(SqlStatement statement)
    {
        this.statement = statement;
    }
}
