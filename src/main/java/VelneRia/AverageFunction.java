package VelneRia;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 *  Implements the Average function.
 */

public class AverageFunction implements StringArrayFunction
{
	@Override
	public String apply(String[] args, String[] args2) throws CryptoException
	{
		BigDecimal bd = BigDecimal.ZERO;
		for(int i = 0; i<args.length;	i++)
		{
			bd = bd.add(StringUtils.toDecimal(args[i], BigDecimal.ZERO));
		}
		
		return StringUtils.toPlainString(bd.divide(BigDecimal.valueOf(args.length), MathContext.DECIMAL128));
	}
}
