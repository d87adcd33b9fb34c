package VelneRia;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.List;
import java.util.TreeMap;

/**
 * The settings of one connection, with its logger and the rows of its temporary tables.
 * The schema and catalog names come from the "Schema" and "Catalog" settings, the HTTP
 * credentials from "user"/"password", the proxy from "ProxyServer"/"ProxyPort".
 */
public class ConnectionInfo extends Settings implements ConnectionContext {
    private EventLog logger;
    private final TreeMap<String, List<QueryContext>> tempTables =
            new TreeMap<String, List<QueryContext>>(String.CASE_INSENSITIVE_ORDER);

    public String getProperty(String name) {
        return get(name);
    }

    public String getSchemaName() {
        return get("Schema");
    }

    public String getCatalogName() {
        return get("Catalog");
    }

    public EventLog getLogger() {
        return logger;
    }

    public void setLogger(EventLog logger) {
        this.logger = logger;
    }

    public void log(int level, String category, String message) {
        if (logger != null)
            logger.log(level, category, message);
    }

    /**
     * The credentials of the connection, or null when it has no user.
     */
    public Object getAuthentication() {
        String user = get("user");
        return StringUtils.isEmpty(user) ? null
                : new PasswordAuthentication(user, StringUtils.defaultIfNull(get("password"), "").toCharArray());
    }

    /**
     * The HTTP proxy of the connection, or null when none is set.
     */
    public Proxy getProxy() {
        String server = get("ProxyServer");
        return StringUtils.isEmpty(server) ? null
                : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server, StringUtils.toInt(get("ProxyPort"), 80)));
    }

    public List<QueryContext> getTempTable(String name) {
        return tempTables.get(name);
    }

    public void setTempTable(String name, List<QueryContext> rows) {
        tempTables.put(name, rows);
    }

    @Override
    public Object getConnection() {
        return this;
    }
}
