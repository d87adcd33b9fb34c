package VelneRia;

/**
 * An operation run on a request context: it reads the request's inputs and writes its result
 * rows to the context.
 */
public interface ColumnProvider {
    void execute(RequestContext request) throws CryptoException;

    String getDescription();
}
