/*
 * Forwards driver calls to a JDBC driver whose class name is set at run time. Each acceptsURL and
 * connect call loads and instantiates that class by reflection and passes the call on.
 */
package VelneRia;

import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A database driver backed by a JDBC driver class, loaded by name on use.
 */
public abstract class JdbcDriverBase implements DatabaseDriver
{
    private String driverClass;

    public void setDriverClass(String driverClass)
    {
        this.driverClass = driverClass;
    }

    public String getDriverClass()
    {
        return driverClass;
    }

    protected abstract DatabaseDriver createInstance();

    /**
     * Creates a new instance on each call; a reflective failure, such as an unknown class or a
     * failing constructor, becomes an SQLException that names the class.
     */
    protected Driver loadDriver() throws SQLException
    {
        try {
            return (Driver) Class.forName(getDriverClass()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SQLException("Unable to load the driver class " + getDriverClass() + ".", e);
        }
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException
    {
        return loadDriver().acceptsURL(url);
    }

    @Override
    public java.sql.Connection connect(String url, Properties info) throws SQLException
    {
        // A JDBC driver returns null for a URL it does not handle; that case is turned into an
        // exception, so callers never receive a null connection.
        java.sql.Connection connection = loadDriver().connect(url, info);
        if (connection == null) {
            throw new SQLException("The driver " + getDriverClass() + " does not accept the URL " + url + ".");
        }
        return connection;
    }
}
