package VelneRia;

import java.util.Map;

/**
 * Resolves a query against the source's tables: the table it reads must exist.
 */
public class QueryResolver
{
    private final TableCatalog catalog;

    public QueryResolver(TableCatalog catalog, SourceDefinition context)
    {
        this.catalog = catalog;
    }

    public void resolve(QueryStatement query, Map<String, Object> parameters)
    {
        catalog.getTable(query.getFrom().getName());
    }
}
