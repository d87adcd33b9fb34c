package VelneRia;

/**
 * Copies the transport settings every request uses from a connection into a request row.
 */
public class ConnectionParams {
    private static final String[] COMMON = { "verbosity", "timeout", "__httptestfile" };

    public static void addCommonParams(QueryContext row, ConnectionInfo connection) throws CryptoException {
        for (String name : COMMON) {
            if (!StringUtils.isEmpty(connection.get(name)))
                row.set(name, connection.get(name));
        }
    }
}
