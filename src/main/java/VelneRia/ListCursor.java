package VelneRia;

import java.sql.Timestamp;
import java.util.List;

/**
 * A cursor over rows held in memory; column i of a row is the row's value named like cols[i].
 */
class ListCursor implements RowCursor {
    private final EvaluationContext context;
    private final List<QueryContext> rows;
    private final ColumnMeta[] cols;
    private int position = -1;

    public ListCursor(EvaluationContext context, List<QueryContext> rows, ColumnMeta[] cols) {
        this.context = context;
        this.rows = rows;
        this.cols = cols;
    }

    @Override
    public boolean hasNext() {
        return position + 1 < rows.size();
    }

    @Override
    public boolean next() {
        if (position < rows.size()) {
            position++;
        }
        return position < rows.size();
    }

    @Override
    public boolean seekRow(int row) {
        position = row;
        return row >= 0 && row < rows.size();
    }

    @Override
    public void close() {
    }

    @Override
    public ColumnMeta[] getColumns() {
        return cols;
    }

    @Override
    public Object getValue(int column) {
        return rows.get(position).getValue(cols[column].getName());
    }

    /**
     * The value converted by the context's converter; dates and timestamps come back as
     * java.sql.Date and Timestamp, as JDBC gives them.
     */
    @Override
    public Object getValueAt(int column, int sqlType) throws Exception {
        Object v = context.getConverter().convert(getValue(column), sqlType, 0, null);
        if (v instanceof DateValue && sqlType == java.sql.Types.TIMESTAMP) {
            return new Timestamp(((DateTimeValue) v).getMillis());
        }
        if (v instanceof DateValue) {
            DateValue d = (DateValue) v;
            return java.sql.Date.valueOf(java.time.LocalDate.of(d.getYear(), d.getMonth(), d.getDay()));
        }
        return v;
    }

    @Override
    public int getColumnCount() {
        return cols.length;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public void setOptions(CursorOptions options) {
    }
}
