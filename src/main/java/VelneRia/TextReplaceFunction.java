package VelneRia;

/**
 * TEXT_REPLACE function.
 */
public class TextReplaceFunction extends BaseFunction implements StringFunction
{
    /**
     * One replacer instance is shared by all instances of this function.
     */
    private static final TextReplacer replacer = new TextReplacer();

    /**
     * Execute the function.
     * 
     * @param params The parameters.
     * @return The object.
     * @throws CryptoException Thrown if the number of parameters is not two or three.
     */
    @Override
    public String evaluate(String[] params) throws CryptoException
    {
        if (params.length < 2)
            throw ErrorMessages.createException(StringUtils.nameOf(this), "You must set at least two parameters.");

        if (params.length > 3)
            throw ErrorMessages.createException(StringUtils.nameOf(this), "You can set at most three parameters.");

        // params[1] is passed first, and params[0] leads the array, followed by params[2] if
        // present. For example, TEXT_REPLACE(a, b, c) calls replace(b, {a, c}).
        if (params.length == 2)
            return replacer.replace(params[1], new String[] {params[0]});
        else
            return replacer.replace(params[1], new String[] {params[0], params[2]});
    }
}
