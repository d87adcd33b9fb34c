package VelneRia;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Names with their lists of values, in insertion order; names match without regard to case.
 */
public class ParameterTable {
    private final List<String> names = new ArrayList<String>();
    private final List<Vector> values = new ArrayList<Vector>();

    int indexOf(String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    void put(String name, Vector vals) {
        int i = indexOf(name);
        if (i < 0) {
            names.add(name);
            values.add(vals);
        } else {
            values.set(i, vals);
        }
    }

    void remove(String name) {
        int i = indexOf(name);
        if (i >= 0) {
            names.remove(i);
            values.remove(i);
        }
    }

    List<String> names() {
        return new ArrayList<String>(names);
    }

    /**
     * The names matching wildcard, where '*' stands for any text. With ignoreCase the match
     * ignores case.
     */
    public Vector findNames(String wildcard, boolean ignoreCase) {
        String[] parts = wildcard.split("\\*", -1);
        StringBuilder re = new StringBuilder(ignoreCase ? "(?i)" : "");
        for (int i = 0; i < parts.length; i++) {
            re.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
        }
        String pattern = re.toString();
        Vector found = new Vector();
        for (String name : names) {
            if (name.matches(pattern)) {
                found.add(name);
            }
        }
        return found;
    }

    /**
     * All values of name, or null when the name is absent.
     */
    public Vector getValues(String name, boolean ignoreCase) {
        int i = indexOf(name);
        return i < 0 ? null : values.get(i);
    }
}
