package VelneRia;

/**
 * Marks an item that a ColumnList holds.
 */
interface ColumnEntry {
}
