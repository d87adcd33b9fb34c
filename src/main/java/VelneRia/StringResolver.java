package VelneRia;

/**
 * Produces a string without context, with a query context, or with context and arguments.
 */
public interface StringResolver {
    String resolve() throws CryptoException;

    String resolve(QueryContext context) throws CryptoException;

    String resolve(QueryContext context, String[] args) throws CryptoException;
}
