/*
 * LTRIM as a VARCHAR function: its argument is converted to text and left-trimmed with
 * StringUtils.trimLeft.
 */
package VelneRia;

import java.sql.Types;

public class LtrimFunction extends BaseFunctionDef
{
	public LtrimFunction()
	{
		super("LTRIM", Types.VARCHAR, 1, 1);
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] args)
		throws Exception
	{
		checkArguments(args);
		return StringUtils.trimLeft(converter.toText(args[0], null));
	}
}
