/*
 * Returns the smallest of the given strings read as numbers, formatted back to text; values that
 * fall back to 0.0 still take part in the minimum.
 */
package VelneRia;

public class MinFunction implements StringArrayFunction {

	@Override
	public String apply(String[] values, String[] allValues) throws CryptoException {
		double result = 0.0;
		for (int i = 0; i < values.length; i++) {
			double nextVal = StringUtils.toDouble(values[i], 0.0);
			// The first value seeds the result, so an empty array leaves the result at 0.0.
			if (i == 0) {
				result = nextVal;
			} else {
				result = Math.min(result, nextVal);
			}	
		}
		return StringUtils.formatDouble(result);
	}

}
