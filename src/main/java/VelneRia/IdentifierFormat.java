package VelneRia;

/**
 * How a product writes identifiers: a pattern whose %s is the name. The parameter marker and
 * flags are not used here.
 */
public class IdentifierFormat
{
    private final String pattern;

    public IdentifierFormat(String pattern, String parameterMarker, boolean... flags)
    {
        this.pattern = pattern;
    }

    public String format(String name)
    {
        return pattern.replace("%s", name);
    }
}
