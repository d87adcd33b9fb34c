package VelneRia;

import java.sql.Types;

/**
 * XML_ESCAPE function.
 */
public class XmlEscapeFunction extends BaseFunctionDef
{
    /**
     * Initializes a new instance of the XmlEscapeFunction class.
     */
    public XmlEscapeFunction()
    {
        super("XML_ESCAPE", Types.VARCHAR, 1, 1);
    }

    /**
     * Executes the function
     * 
     * @param ctx The context object
     * @param args The arguments
     * @return A string
     * @throws Exception If an error occurs during execution
     */
    @Override
    public Object evaluate(EvaluationContext ctx, Object[] args) throws Exception
    {
        checkArguments(args);

        // Null yields null.
        if (isNull(args[0]))
            return null;

        // Only String arguments are escaped. Other types raise an error rather than being
        // converted.
        if (args[0] instanceof String)
        {
            return StringUtils.escapeXml((String) args[0]);
        }
        else
        {
            throw ErrorMessages.createException("Function", ErrorMessages.format("The parameter is not a valid value."));
        }
    }
}
