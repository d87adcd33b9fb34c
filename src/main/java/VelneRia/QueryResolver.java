package VelneRia;

import java.util.List;
import java.util.Map;

/**
 * Resolves a query against the source's tables: the table it reads and the columns it selects
 * must exist.
 */
public class QueryResolver
{
    private final TableCatalog catalog;

    public QueryResolver(TableCatalog catalog, SourceDefinition context)
    {
        this.catalog = catalog;
    }

    /**
     * Gives the query the schema of its table, limited to the selected columns when it names
     * them; a selected column that the table lacks cannot be found.
     */
    public void resolve(QueryStatement query, Map<String, Object> parameters)
    {
        String table = query.getFrom().getName();
        ColumnInfo[] columns = catalog.getTable(table);
        List<SelectColumn> selected = query.getOptions() == null ? null : query.getOptions().getColumns();
        if (selected != null && !selected.isEmpty()) {
            ColumnGroup group = new ColumnGroup();
            for (ColumnInfo column : columns) group.add(column);
            columns = new ColumnInfo[selected.size()];
            for (int i = 0; i < columns.length; i++) {
                int index = group.indexOf(null, selected.get(i).getName());
                if (index < 0) {
                    throw new ParseException(0, ErrorMessages.format("The column '{0}' cannot be found in table '{1}'.",
                        selected.get(i).getName(), table));
                }
                columns[i] = group.getColumn(index);
            }
        }
        try {
            query.setSchema(TableSchemaResolver.buildSchema(columns, query.getFrom(), false, null));
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
