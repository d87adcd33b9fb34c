package VelneRia;

/**
 * Walks the values of one column.
 */
interface ValueIterator {
    void reset(boolean moveNext) throws Exception;

    boolean next() throws Exception;

    String getValue(String defVal) throws Exception;

    boolean isColumn(ColumnDefinition column);
}
