package VelneRia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-column options kept beside the column definitions.
 */
class ColumnOptions {
    /** The value delimiter of each column that has one. */
    static final Map<ColumnDefinition, String> delimiters = new ConcurrentHashMap<ColumnDefinition, String>();

    /** The column's value delimiter, or null when none is set. */
    public static String getDelimiter(ColumnDefinition column) {
        return column == null ? null : delimiters.get(column);
    }
}
