package VelneRia;

/**
 * One schema's source of table and view definitions; the host's catalog hands it in. The
 * arguments are catalog, schema and name patterns, null meaning all.
 */
interface Database {
    ObjectDefinition[] getTables(String catalog, String schema, String name) throws Exception;

    ObjectDefinition[] getViews(String catalog, String schema, String name) throws Exception;
}
