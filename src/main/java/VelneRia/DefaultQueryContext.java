/*
 * Stores each named parameter as a list of strings in a ParameterTable and mirrors the first value
 * of each name into row, at the index the table reports for that name. A name may carry a #n
 * suffix to read the n-th value of its list. get and getAttribute both go through getValue.
 */
package VelneRia;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * The plain QueryContext: its names and values live in a ParameterTable.
 */
public class DefaultQueryContext implements QueryContext {
    private final ParameterTable parameters = new ParameterTable();
    private final Vector row = new Vector();

    public ParameterTable getParameters() {
        return parameters;
    }

    @Override
    public void set(String name, String value) {
        set(name, new String[] { value });
    }

    @Override
    public void set(String name, String[] values) {
        Vector valueList = new Vector();
        for (String value : values) {
            valueList.add(value);
        }
        // The index is taken before the put. A negative index means a new name, whose first value
        // is appended to row; otherwise the entry of row at that index is replaced.
        int i = parameters.indexOf(name);
        parameters.put(name, valueList);
        if (i < 0) {
            row.add(getValue(name));
        } else {
            row.set(i, getValue(name));
        }
    }

    @Override
    public String getValue(String name) {
        Vector values = parameters.getValues(name, true);
        int occurrence = 1;
        int hash = name.lastIndexOf('#');
        // The '#' is read as an occurrence suffix only when the full name is unknown. With city =
        // [a, b], city#2 gives b, while city#3 or city#0 gives null.
        if (values == null && hash > 0) {
            occurrence = StringUtils.toInt(name.substring(hash + 1), 0);
            values = parameters.getValues(name.substring(0, hash), true);
        }
        return values == null || occurrence < 1 || occurrence > values.size() ? null : (String) values.get(occurrence - 1);
    }

    @Override
    public String get(String name) {
        return getValue(name);
    }

    @Override
    public String getAttribute(String name) {
        return getValue(name);
    }

    @Override
    public void remove(String name) {
        int i = parameters.indexOf(name);
        // The row entry is dropped before the parameter, while the index still refers to this
        // name.
        if (i >= 0) {
            row.remove(i);
        }
        parameters.remove(name);
    }

    @Override
    public List<String> keys() {
        return parameters.names();
    }

    @Override
    public int getCount(String name) {
        Vector values = parameters.getValues(name, true);
        return values == null ? 0 : values.size();
    }

    @Override
    public HashMap getValues() {
        HashMap map = new HashMap();
        List<String> names = parameters.names();
        for (int i = 0; i < names.size(); i++) {
            // Keys are lowercased, so two names differing only in case keep the later index.
            map.put(names.get(i).toLowerCase(), i);
        }
        return map;
    }

    @Override
    public Vector getRow() {
        return row;
    }
}
