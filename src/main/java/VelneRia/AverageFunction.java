/*
 * Averages values as decimals, with BigDecimal.ZERO as toDecimal's fallback, dividing the sum by
 * the count at DECIMAL128 precision.
 */
package VelneRia;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 *  Implements the Average function.
 */

public class AverageFunction implements StringArrayFunction
{
	@Override
	public String apply(String[] values, String[] params) throws CryptoException
	{
		BigDecimal sum = BigDecimal.ZERO;
		for(int i = 0; i<values.length;	i++)
		{
			sum = sum.add(StringUtils.toDecimal(values[i], BigDecimal.ZERO));
		}
		
		// An empty values array makes the divisor zero, so divide throws ArithmeticException.
		return StringUtils.toPlainString(sum.divide(BigDecimal.valueOf(values.length), MathContext.DECIMAL128));
	}
}
