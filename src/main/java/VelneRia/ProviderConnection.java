package VelneRia;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The provider's own connection: its settings, capabilities and trace writer, and the JDBC
 * connection that ConnectionBase runs statement text on (settings url, user and password).
 * Capabilities are the numbers listed in the "Capabilities" setting, table features the names
 * listed in "TableFeatures", both comma-separated.
 */
public class ProviderConnection extends ConnectionInfo
{
    public EventLog getTraceWriter()
    {
        return getLogger();
    }

    public boolean supports(int capability)
    {
        return StringUtils.containsToken(get("Capabilities"), String.valueOf(capability));
    }

    public String getTableFeatures(String table)
    {
        return get("TableFeatures");
    }

    public String getSetting(ProviderSetting setting)
    {
        return get(setting.name());
    }

    public java.sql.Connection getJdbcConnection() throws SQLException
    {
        return DriverManager.getConnection(get("url"), get("user"), get("password"));
    }
}
