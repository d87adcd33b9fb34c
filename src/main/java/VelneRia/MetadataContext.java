package VelneRia;

/**
 * Options of a metadata request and the connection it runs on.
 */
public class MetadataContext implements ConnectionContext {
    public boolean normalizeNames;

    private final Object connection;

    public MetadataContext() {
        this(null);
    }

    public MetadataContext(Object connection) {
        this.connection = connection;
    }

    @Override
    public Object getConnection() {
        return connection;
    }
}
