package VelneRia;

/**
 * Translates a table name, e.g. by qualifying it.
 */
interface TableNameResolver {
    String resolve(String tableName);
}
