package VelneRia;

/**
 * The key settings of a table read incrementally: the key column whose highest value is
 * tracked, and the text key columns.
 */
class SyncTable {
    public String keyColumn;
    public String[] keyColumns;
    public boolean textKey;
}
