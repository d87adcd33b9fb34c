package VelneRia;

/**
 * Forward reading over the rows of a result.
 */
public interface RowCursor {
    boolean hasNext() throws Exception;

    boolean next() throws Exception;

    boolean seekRow(int row) throws Exception;

    void close() throws Exception;

    ColumnMeta[] getColumns() throws Exception;

    Object getValue(int column) throws Exception;

    /**
     * The value of a column of the current row converted to a java.sql.Types type.
     */
    Object getValueAt(int column, int sqlType) throws Exception;

    int getColumnCount();

    int getRowCount() throws Exception;

    void setOptions(CursorOptions options);
}
