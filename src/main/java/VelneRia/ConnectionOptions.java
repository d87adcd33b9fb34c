package VelneRia;

/**
 * Flags a connection sets once connected.
 */
public class ConnectionOptions
{
    public boolean reportWarnings;
    public boolean enableFilters;
    public boolean useSubqueries;
}
