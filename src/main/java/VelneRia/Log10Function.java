package VelneRia;

import java.sql.Types;

/**
 * LOG10 function.
 */
public class Log10Function extends BaseFunctionDef
{
    /**
     * Initializes a new instance of the Log10Function class.
     */
    public Log10Function()
    {
        super("LOG10", Types.DOUBLE, 1, 1);
    }

    /**
     * Executes the function
     * 
     * @param ctx The context object
     * @param args The arguments
     * @return The base 10 logarithm of the argument
     * @throws Exception If an error occurs during execution
     */
    @Override
    public Object evaluate(EvaluationContext ctx, Object[] args) throws Exception
    {
        checkArguments(args);
        if (isNull(args[0]))
            return null;

        // A null argument yields null. Math.log10 returns NaN for negatives and -Infinity for
        // zero, and these reach toNumber unchanged.
        return toNumber(Math.log10(ValueConverter.toDouble(args[0], 1.0)));
    }
}
