package VelneRia;

/**
 * Maps schema names to tables and their column names to column references.
 */
interface SchemaResolver {
    TableReference resolveTable(String name);

    ColumnRef resolveColumn(String table, String column);
}
