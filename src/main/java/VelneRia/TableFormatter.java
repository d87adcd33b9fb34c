package VelneRia;

/**
 * Formats the values of a query context as text.
 */
interface TableFormatter {
    String format(QueryContext context, String[] args) throws CryptoException;
}
