package VelneRia;

/**
 * ACOS function
 */
public class AcosFunction extends BaseFunction implements StringFunction
{
    @Override
    public String evaluate(String[] params) throws CryptoException
    {
        if (params.length != 1)
            throw ErrorMessages.createException("ACOS", "You must set one parameter.");

        double[] values = new double[1];

        // The input is parsed as a double.
        if (!NumberArgs.tryParse(params[0], values))
            NumberArgs.reportInvalid("ACOS", params[0]);

        // It is not defined outside [-1, 1]
        if (-1 > values[0] || values[0] > 1)
            return null;

        // The result is in radians, in [0, π]. For example, 0 gives "1.5707963267948966".
        return "" + Math.acos(values[0]);
    }
}
