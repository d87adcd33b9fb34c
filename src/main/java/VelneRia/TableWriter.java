package VelneRia;

/**
 * Output target taking string values by index. Unlike open and writeValue, close declares no
 * checked exception.
 */
public interface TableWriter extends OutputTarget {

    void open() throws CryptoException;

    void writeValue(int index, String value) throws CryptoException;

    void close();
}
