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
        Vector v = new Vector();
        for (String value : values) {
            v.add(value);
        }
        int i = parameters.indexOf(name);
        parameters.put(name, v);
        if (i < 0) {
            row.add(getValue(name));
        } else {
            row.set(i, getValue(name));
        }
    }

    @Override
    public String getValue(String name) {
        Vector v = parameters.getValues(name, true);
        int n = 1;
        int hash = name.lastIndexOf('#');
        if (v == null && hash > 0) {
            n = StringUtils.toInt(name.substring(hash + 1), 0);
            v = parameters.getValues(name.substring(0, hash), true);
        }
        return v == null || n < 1 || n > v.size() ? null : (String) v.get(n - 1);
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
        Vector v = parameters.getValues(name, true);
        return v == null ? 0 : v.size();
    }

    @Override
    public HashMap getValues() {
        HashMap map = new HashMap();
        List<String> names = parameters.names();
        for (int i = 0; i < names.size(); i++) {
            map.put(names.get(i).toLowerCase(), i);
        }
        return map;
    }

    @Override
    public Vector getRow() {
        return row;
    }
}
