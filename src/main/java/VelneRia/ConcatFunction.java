/*
 * Concatenates exactly two string arguments through a shared ConcatHelper, which treats a null as
 * empty, so (null, "b") yields "b".
 */
package VelneRia;

/**
 *  Function that requires exactly two parameters.
 */

public class ConcatFunction extends BaseFunction implements StringFunction
{
	private static final ConcatHelper concatHelper = new ConcatHelper();
	
	@Override
	public String evaluate(String[] args) throws CryptoException
	{	
		// Any other count raises an error.
		if (args.length != 2) {
			throw ErrorMessages.createException(StringUtils.nameOf(this), "Two parameters are required.", new Object[0]);
		}
		
		return concatHelper.concat(args[0], new String[]{args[1],"1","0"});
	}
}
