package VelneRia;

/**
 * How a product writes identifiers: a pattern whose %s is the name, and the parameter marker.
 */
public class IdentifierFormat
{
    private final String pattern;
    private final String parameterMarker;

    public IdentifierFormat(String pattern, String parameterMarker, boolean... flags)
    {
        this.pattern = pattern;
        this.parameterMarker = parameterMarker;
    }

    public String format(String name)
    {
        return pattern.replace("%s", name);
    }
}
