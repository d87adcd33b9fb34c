package VelneRia;

import java.util.TreeMap;

/**
 * Named string settings; names are matched without regard to case.
 */
public class Settings {
    private final TreeMap<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    /**
     * The value of name, or null when it is not set.
     */
    public String get(String name) {
        return values.get(name);
    }

    public void set(String name, String value) {
        values.put(name, value);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return StringUtils.toBoolean(get(name), defaultValue);
    }
}
