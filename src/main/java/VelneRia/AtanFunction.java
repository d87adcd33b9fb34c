/*
 * Returns the arctangent, in radians, of one numeric argument as a string, so "1" gives
 * "0.7853981633974483".
 */
package VelneRia;

public class AtanFunction extends BaseFunction implements StringFunction {

    @Override
    public String evaluate(final String[] params) throws CryptoException {
        if (params.length != 1) {
            throw ErrorMessages.createException("ATAN", "You must set one parameter.", new Object[0]);
        }
        final double[] values = new double[1];
        // If reportInvalid returns, the zero-filled array gives atan(0), which is "0.0".
        if (!NumberArgs.tryParse(params[0], values)) {
            NumberArgs.reportInvalid("ATAN", params[0]);
        }
        return "" + Math.atan(values[0]);
    }
}
