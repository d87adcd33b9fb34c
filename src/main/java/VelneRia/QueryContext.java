package VelneRia;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * One row or item of named values. Names are matched without regard to case; a name may hold
 * several values, the n-th (1-based) of which reads as "name#n".
 */
public interface QueryContext {

    /**
     * Replaces the values of name with the single value (null included).
     */
    void set(String name, String value);

    /**
     * Replaces the values of name with the given values.
     */
    void set(String name, String[] values);

    /**
     * The first value of name, or null when absent.
     */
    String getValue(String name);

    String get(String name);

    String getAttribute(String name);

    void remove(String name);

    /**
     * The names, in the order they were first set.
     */
    List<String> keys();

    /**
     * The number of values name holds.
     */
    int getCount(String name);

    /**
     * Maps each lower-cased name to the index of its value in getRow().
     */
    HashMap getValues();

    /**
     * The first value of each name, in name order: the row's own cells, the same Vector on each call.
     */
    Vector getRow();
}
