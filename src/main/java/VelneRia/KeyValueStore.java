package VelneRia;

/**
 * A key value store with string keys; values are read as strings and can be stored as strings or integers.
 */
public interface KeyValueStore {
    /**
     * Every operation declares a checked Exception, so each call site must catch or rethrow it.
     */
    String getValue(String key) throws Exception;

    void setValue(String key, String value) throws Exception;

    void setIntValue(String key, int value) throws Exception;
    
    void remove(String key) throws Exception;
    
    boolean contains(String key) throws Exception;
}
