/*
 * ISNULL(a, b) returns b when a is null or converts to empty text, otherwise a. The chosen value
 * is then formatted with the context's format and locale when options are set.
 */
package VelneRia;

class IsNullFunction extends BaseFunctionDef
{
	private boolean deterministic = false;

	public IsNullFunction()
	{
		this(false);
	}

	public IsNullFunction(boolean deterministic)
	{
		super("ISNULL", -99, 2, 2);
		this.deterministic = deterministic;
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] args)
		throws Exception
	{
		checkArguments(args);
		Object val = null;
		if (args[0] == null || converter.toText(args[0], null).length() <= 0)
		{
			val = args[1];
		}
		else
		{
			val = args[0];
		}
		FormatOptions formatOptions = context.getOptions();
		if (formatOptions != null)
		{
			val = converter.format(val, formatOptions.format,
				formatOptions.locale, null);
		}
		return val;
	}

	@Override
	public boolean isDeterministic()
	{
		return deterministic;
	}
}
