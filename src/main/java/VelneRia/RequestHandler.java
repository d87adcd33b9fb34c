package VelneRia;

/**
 * Receives the rows that a nested request emits.
 */
public interface RequestHandler {
        void processRecord(QueryContext row) throws CryptoException;

        String getCriteria();
}
