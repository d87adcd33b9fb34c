package VelneRia;

public class SpanFunction extends BaseStringFunction
{
	@Override
	public String apply(String content, String[] parameters)
		throws CryptoException
	{
		String rv = content;
		// Only parameters[0] is used, escaped and quoted after style=, so ("x", ["color:red"]) gives
		// <span style="color:red">x</span>.
		if (parameters.length < 1)
		{
			throw new CryptoException(StringUtils.nameOf(this),
				"You must set one parameter.");
		}
		rv = "<span " + "style=\"" + StringUtils.escapeXml(parameters[0]) + "\">" + rv +
			"</span>";
		return rv;
	}
}
