package VelneRia;

/**
 * SECOND function.
 * 
 */
public class SecondFunction extends BaseFunctionDef
{
    /**
     * Initializes a new instance of the SecondFunction class.
     */
    public SecondFunction()
    {
        super("SECOND", 4, 1, 1);
    }

    /**
     * Executes the function
     * 
     * @param ctx The context object
     * @param args The arguments
     * @return The seconds of the given date
     * @throws Exception If an error occurs during execution
     */
    @Override
    public Object evaluate(EvaluationContext ctx, Object[] args) throws Exception
    {
        checkArguments(args);
        if (isNull(args[0]))
            return null;
        // Null yields null. A new DateTimeParser is made on each call, and only the seconds
        // component of the converted date is returned.
        return ValueConverter.toDateTime(args[0], new DateTimeParser()).getSecond();
    }
}
