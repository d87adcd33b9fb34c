package VelneRia;

import java.util.List;
import java.util.Vector;

import com.jayway.jsonpath.Configuration;

/**
 * Turns function arguments into one list of values: an argument holding a JSON array is read
 * element by element (nested arrays flattened, JSON null kept as null), any other argument is one
 * entry.
 */
public class ValueLists {
    public static Vector<String> flatten(String[] values) {
        Vector<String> result = new Vector<String>();
        for (String value : values) {
            Object parsed = value;
            if (value != null && value.trim().startsWith("[")) {
                try {
                    parsed = Configuration.defaultConfiguration().jsonProvider().parse(value);
                } catch (RuntimeException e) {
                    parsed = value;
                }
            }
            add(result, parsed);
        }
        return result;
    }

    private static void add(Vector<String> result, Object item) {
        if (item instanceof List) {
            for (Object o : (List<?>) item) {
                add(result, o);
            }
        } else {
            result.add(item == null ? null : item.toString());
        }
    }
}
