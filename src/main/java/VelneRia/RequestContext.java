package VelneRia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The context one operation runs in: its input row, its components ("connection", "query",
 * "command"), and the result rows it writes. Names are matched without regard to case.
 * Nested operations run on a child context whose input is the row handed to executeRequest and
 * which sees its parent's components.
 */
public class RequestContext {
    private final RequestContext parent;
    private final QueryContext input;
    private final TreeMap<String, Object> components = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    private QueryContext current = new DefaultQueryContext();
    private final List<QueryContext> rows = new ArrayList<QueryContext>();
    private final Output output = new Output();

    public RequestContext(QueryContext input) {
        this(null, input);
    }

    private RequestContext(RequestContext parent, QueryContext input) {
        this.parent = parent;
        this.input = input == null ? new DefaultQueryContext() : input;
    }

    /**
     * The input value of name, else the connection setting of that name, else null.
     */
    public String getProperty(String name) {
        String value = input.getValue(name);
        if (value == null && getAttribute("connection") instanceof ConnectionInfo)
            value = ((ConnectionInfo) getAttribute("connection")).get(name);
        return value;
    }

    public String getString(String name) {
        return getProperty(name);
    }

    public String getParameter(String name) {
        return getProperty(name);
    }

    public String getUrl() {
        return getProperty("url");
    }

    public Object getAttribute(String name) {
        Object value = components.get(name);
        return value == null && parent != null ? parent.getAttribute(name) : value;
    }

    public void setAttribute(String name, Object value) {
        components.put(name, value);
    }

    /**
     * The command the request runs for, the "command" component.
     */
    public Object getCommand() {
        return getAttribute("command");
    }

    public QueryContext getQueryContext() {
        return input;
    }

    /**
     * Sets a value of the result row being written.
     */
    public void setValue(String name, String value) {
        current.set(name, value);
    }

    public void put(String name, String value) {
        setValue(name, value);
    }

    /**
     * Ends the result row being written and starts the next one.
     */
    public void nextRow() {
        rows.add(current);
        current = new DefaultQueryContext();
    }

    public Output getOutput() {
        return output;
    }

    /**
     * Writes the captured output values as one result row, or ends the row being written when
     * nothing is captured.
     */
    public void flushRow() {
        if (!output.capture) {
            nextRow();
            return;
        }
        // Every name whose entry is an index is written; names sharing an index (aliases) each get the value.
        List<Map.Entry> columns = new ArrayList<Map.Entry>(output.columns.entrySet());
        columns.removeIf(column -> !(column.getValue() instanceof Integer));
        columns.sort((a, b) -> (Integer) a.getValue() - (Integer) b.getValue());
        QueryContext row = new DefaultQueryContext();
        for (Map.Entry column : columns) {
            int index = (Integer) column.getValue();
            Object value = index < output.values.size() ? output.values.get(index) : null;
            row.set((String) column.getKey(), value == null ? null : value.toString());
        }
        rows.add(row);
    }

    /**
     * Runs provider on a child context with row as its input, and returns the rows it wrote.
     */
    public QueryContext[] executeRequest(ColumnProvider provider, QueryContext row) throws CryptoException {
        RequestContext child = new RequestContext(this, row);
        provider.execute(child);
        return child.rows.toArray(new QueryContext[0]);
    }

    /**
     * Runs provider as executeRequest does, and hands each row it wrote to handler.
     */
    public QueryContext[] executeRequest(ColumnProvider provider, QueryContext row, RequestHandler handler)
            throws CryptoException {
        QueryContext[] result = executeRequest(provider, row);
        for (QueryContext r : result) {
            output.values = r.getRow();
            handler.processRecord(r);
        }
        return result;
    }

    /**
     * Runs provider as executeRequest does; the rows it wrote become rows of this context.
     */
    public void submit(ColumnProvider provider, QueryContext row) throws CryptoException {
        for (QueryContext r : executeRequest(provider, row))
            rows.add(r);
    }

    /**
     * The values flushRow writes: a map of lower-cased names to indexes into the value list.
     */
    public static class Output {
        private boolean capture;
        private Map columns = new TreeMap();
        private List values = new Vector();

        public void setCapture(boolean capture) {
            this.capture = capture;
        }

        public void setValues(Map columns) {
            this.columns = columns;
        }

        public void setValues(List values) {
            this.values = values;
        }
    }
}
