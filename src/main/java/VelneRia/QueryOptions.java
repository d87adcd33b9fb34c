package VelneRia;

/**
 * Options of one sync operation: caching, batch size and the key columns of the table.
 */
public class QueryOptions implements Cloneable
{
    public boolean cacheEnabled;
    public int batchSize;
    public String[] keyColumns;

    /**
     * A shallow copy.
     */
    public QueryOptions copy()
    {
        try {
            return (QueryOptions) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
