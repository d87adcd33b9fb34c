package VelneRia;

/**
 * <p>
 * LimitedLineParser class represents a text line parser which is limited by line size and by the field length given in
 * the settings.
 * 
 */
public class LimitedLineParser extends TextLineParser
{

    /** The line size limit. */
    private int maxLength;

    /** The field limit for each line. */
    private int fieldLimit;

    /** The data source. */
    private LineLayoutSource source;

    /**
     * Initializes a new instance of the LimitedLineParser class with specified data source.
     * 
     * @param dataSource the data source
     */
    public LimitedLineParser(LineLayoutSource dataSource)
    {
        super();

        // get specified data source and then save it to local
        this.source = dataSource;
        this.maxLength = this.source.getLineLength();
        // -1 means no field limit until setSettings supplies one.
        this.fieldLimit = -1;
    }

    /**
     * Set parsing settings.
     * 
     * @param settings the settings
     */
    @Override
    public void setSettings(ParserSettings settings)
    {
        super.setSettings(settings);

        if (settings != null)
        {
            // A field length of zero or less leaves delimiter detection to the base parser.
            this.fieldLimit = settings.getFieldLength();
        }
    }

    /**
     * Executes when the parser has finished
     * 
     * @throws ParseException the parse exception
     */
    @Override
    public void finish() throws ParseException
    {
        // if there is pending content in the current token,
        // append NEW_LINE character to close it
        if (this.getState() == 1)
        {
            if (this.getTokenLength() > 0)
            {
                this.onChar('\n');
            }
        }

        super.finish();
    }

    /**
     * Check if the char that behind current position (not included) is a delimiter and set to the token status for next
     * analyzing.
     * 
     * @param curChar current char that need to check
     * @return true - a delimiter has got, false - not.
     */
    @Override
    protected boolean isDelimiter(char curChar)
    {
        // With a positive limit, fields are fixed-width. The character itself is ignored, and the
        // delimiter fires once the token holds fieldLimit characters.
        if (this.fieldLimit > 0)
        {
            return (this.getTokenLength() == this.fieldLimit);
        }

        return super.isDelimiter(curChar);
    }

    /**
     * Determines whether the specified character is quote character.
     * 
     * @param curChar the cur char
     * @return true, if is quote char
     */
    @Override
    protected boolean isQuoteChar(char curChar)
    {
        // Quote characters are never recognized, so quotes stay part of the field text.
        return false;
    }

    /**
     * Adds the given character into token.
     * 
     * @param dstToken the destination token
     * @param curChar the current character
     */
    @Override
    protected void addChar(Token dstToken, char curChar)
    {
        super.addChar(dstToken, curChar);

        // A token is force-ended when it reaches the source's line length, without marking the end
        // of a line.
        if (this.getTokenLength() == this.maxLength)
        {
            this.endToken(dstToken, false);
        }
    }

    @Override
    protected void endToken(Token token, boolean endingLine)
    {
        // The field limit from settings stays, so it applies to every token.
        super.endToken(token, endingLine);
    }

    /**
     * On char.
     * 
     * @param currentChar the current char
     */
    @Override
    protected void onChar(char currentChar)
    {
        super.onChar(currentChar);

        // once two characters are read and no layout is set yet, let the source detect it from the current content.
        if (this.source != null && this.getLayout() == null && this.getTokenLength() == 2)
        {
            // Detection runs only when a token's length is exactly 2 and no layout is set yet.
            // Tokens ending before 2 characters defer it.
            this.source.detectLayout(this.getCurrentText());
            this.applyLayout(this.source);
        }
    }
}
