package VelneRia;

/**
 * <p>
 * This class represents a wrapper for the driver that connects to Sql Server by using Jtds wrapper.
 * </p>
 * 
 *
 */
class SqlServerJtdsDriver extends JdbcDriverBase
{

    /**
     * Intializes a new instance of the SqlServerJtdsDriver class.
     */
    public SqlServerJtdsDriver()
    {
        super.setDriverClass("net.sourceforge.jtds.jdbc.Driver");
    }

    @Override
    public String getDriverClass()
    {
        // Fixed to the jTDS class whatever setDriverClass later stores.
        return "net.sourceforge.jtds.jdbc.Driver";
    }

    @Override
    protected DatabaseDriver createInstance()
    {
        // Each instance it creates is another jTDS driver wrapper.
        return new SqlServerJtdsDriver();
    }

}
