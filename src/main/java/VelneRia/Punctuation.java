package VelneRia;

/**
 * Punctuation of SQL text.
 */
public enum Punctuation
{
    DOT(".");

    public final String value;

    Punctuation(String value)
    {
        this.value = value;
    }
}
