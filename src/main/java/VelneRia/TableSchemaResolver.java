/*
 * Resolves column references against a fixed array of ColumnInfo grouped by lowercase table name,
 * and builds schema objects from column metadata. resolveColumn builds the name index with
 * indexTables on its first call, picks the table from the column's own reference or the given
 * default, then finds the column by column name or by name. The static buildTables, buildSchema
 * and toSchema turn column metadata into ColumnInfo arrays or SchemaDefinition objects, optionally
 * remapping tables and columns through a SchemaResolver.
 */
package VelneRia;

import java.util.Hashtable;
import java.util.List;

class TableSchemaResolver extends TableResolver {

    /**
     * Lowercase table name to its columns, filled once from columns on the first resolveColumn
     * call.
     */
    private Hashtable<String, ColumnGroup> tablesByName;
    private ColumnInfo[] columns;
    /**
     * When true, columns are matched by column name even for MappedColumn references.
     */
    private boolean strict;

    public TableSchemaResolver(ColumnInfo[] columns) {
        this.columns = columns;
        strict = false;
    }
 
    public void setStrict(boolean strict)
    {
        this.strict = strict;
    }

    @Override
    public ColumnInfo resolveColumn(TableReference tableRef, ColumnRef column) throws Exception
    {
        if(tablesByName == null)
        {
            // Built only once, so the index reflects the columns array as it was on the first
            // resolve.
            tablesByName = indexTables(columns);
        }

        String tableName = null;
        TableReference ref = column.getTableRef();

        // The column's own table reference is used only when it carries a non-empty name;
        // otherwise the caller's tableRef applies.
        if(ref == null || StringUtils.isEmpty(ref.getName()))
        {
            ref = tableRef;
        }

        if(ref != null)
        {
            tableName = ref.getName();

            // A reference with no name falls back to its alias.
            if(StringUtils.isEmpty(tableName))
            {
                tableName = ref.getAlias();
            }
        }

        if(StringUtils.isEmpty(tableName))
        {
            // Same key indexTables uses for columns without a table name, so unqualified
            // references find those columns.
            tableName = "__no_table_ref_#cdata";
        }

        // Lowercasing makes the lookup case-insensitive, e.g. "Orders" and "ORDERS" both use key
        // "orders".
        tableName = tableName.toLowerCase();
        ColumnGroup group = null;

        if(tablesByName.containsKey(tableName))
        {
            group = tablesByName.get(tableName);
        }

        if(group != null)
        {
            // Matching by column name happens when strict is set or the reference is not a
            // MappedColumn; a MappedColumn in non-strict mode, or any reference with an empty
            // column name, is matched by its name instead.
            boolean matchByColumnName = strict;
            if(!matchByColumnName)
            {
                matchByColumnName = !(column instanceof MappedColumn);
            }

            String columnName = column.getColumnName();
            int index = -1;

            if(matchByColumnName && !StringUtils.isEmpty(columnName))
            {
                index = group.indexOf(null, columnName);
            }
            else
            {
                index = group.indexOf(column.getName(), null);
            }

            if(index > -1)
            {
                return group.getColumn(index);
            }
        }

        // Null when no table group matches or the group has no such column.
        return null;
    }

    public static ColumnInfo[] buildTables(Database database, String defaultTableName, List<QueryContext> contexts)
            throws Exception
    {
        String tableName = null;
        int i = 0;
        // Takes the TableName attribute of the first context that has one; an empty value stops
        // the search and then falls back to defaultTableName below.
        while(i < contexts.size() && tableName == null)
        {
            if(i < contexts.size())
            {
                QueryContext ctx = contexts.get(i);
                tableName = ctx.getAttribute("TableName");
            }
            i++;
        }

        if(StringUtils.isEmpty(tableName))
        {
            tableName = defaultTableName;
        }

        ColumnInfo[] built = new SchemaTableBuilder(database, null).build(tableName, contexts, false);
        ColumnInfo[] result = new ColumnInfo[built.length];

        for (i=0; i<built.length; i++) {
            ColumnInfo column = built[i];
            // Uses the context at the same index as the column, so contexts must have at least
            // built.length entries or get throws; without a BaseColumnName the column's own name
            // is the alias.
            String alias = contexts.get(i).getAttribute("BaseColumnName");
            if (alias == null) {
                alias = column.getName();    
            }
            result[i] = ColumnInfoFactory.create(i, column.getSchemaName(), column.getSchemaName(), alias, column.getName(), column);
        }

        return result;

    }

    public static Schema buildSchema(ColumnInfo[] columnInfos, TableReference tableRef, boolean allCols, SchemaResolver resolver)
            throws Exception
    {
        // Null or empty input throws instead of returning an empty schema.
        if(columnInfos == null || columnInfos.length <= 0)
        {
            throw ErrorMessages.createException("MetadataSchemaMgr", "Unable to get schema.", new Object[0]);
        }

        ColumnList columns = new ColumnList();

        for(int i=0; i<columnInfos.length; i++)
        {
            ColumnInfo column = columnInfos[i];

            // With allCols false every column is kept; with allCols true only columns marked
            // included are kept.
            if(!allCols || (allCols && column.isIncluded()))
            {
                TableReference mappedTable = null;
                ColumnRef columnRef = null;
                String columnName = column.getColumnName();

                // Remapping happens only when a resolver is given; otherwise each column keeps its
                // own name and no mapped table.
                if(resolver != null)
                {
                    if(!StringUtils.isEmpty(column.getSchemaName()))
                    {
                        TableReference resolved = resolver.resolveTable(column.getSchemaName());

                        if(resolved != null)
                        {
                            mappedTable = new TableReference(resolved.getName());
                        }
                    }

                    if(!StringUtils.isEmpty(columnName))
                    {
                        columnRef = resolver.resolveColumn(column.getSchemaName(), columnName);
                    }
                }

                // A resolved column keeps the source column name as a third argument; an
                // unresolved one is added by name alone.
                if(columnRef != null)
                {
                    columns.add(new MappedColumn(mappedTable, columnRef.getName(), columnName));
                }
                else
                {
                    columns.add(new MappedColumn(mappedTable, column.getName()));
                }
            }
        }

        // tableRef must be non-null, since its name becomes the schema's table reference.
        String tableName = tableRef.getName();
        return new SchemaDefinition(columns, null, null, null, null, false, 
                        new TableReference(tableName), null, false, null, null, false, null);
    }

    public static SchemaHandle toSchema(ColumnGroup group, String tableName, boolean allCols) throws Exception
    {
        return toSchema(group, tableName, allCols, null);
    }

    public static SchemaHandle toSchema(ColumnGroup group, String tableName, boolean allCols, SchemaResolver resolver)
        throws Exception
    {
        // An empty group throws, matching buildSchema's handling of empty input.
        if(group.isEmpty())
        {
            throw ErrorMessages.createException("MetadataSchemaMgr", "Unable to get schema.", new Object[0]);
        }

        ColumnList columns = new ColumnList();

        for(int i=0; i<group.getSize(); i++)
        {
            if(!allCols || (allCols && group.isIncluded(i)))
            {
                TableReference mappedTable = null;
                ColumnRef columnRef = null;
                String columnName = group.getColumnName(i);

                if(resolver != null)
                {
                    if(!StringUtils.isEmpty(group.getSchemaName(i)))
                    {
                        TableReference resolved = resolver.resolveTable(group.getSchemaName(i));

                        if(resolved != null)
                        {
                            mappedTable = new TableReference(resolved.getName());
                        }
                    }

                    if(!StringUtils.isEmpty(columnName))
                    {
                        columnRef = resolver.resolveColumn(group.getSchemaName(i), columnName);
                    }
                }

                if(columnRef != null)
                {
                    columns.add(new MappedColumn(mappedTable, columnRef.getName(), columnName));
                }
                else
                {
                    columns.add(new MappedColumn(mappedTable, group.getName(i)));
                }
            }
        }

        // Same definition as buildSchema builds, but wrapped in a SchemaHandle and with the table
        // given by name.
        SchemaDefinition definition =  new SchemaDefinition(columns, null, null,
                null, null, false, new TableReference(tableName), null, false, null, null, false, null);
        return new SchemaHandle(definition);
    }

    private static Hashtable<String, ColumnGroup> indexTables(ColumnInfo[] columns)
    {
        Hashtable<String, ColumnGroup> tables = new Hashtable<String, ColumnGroup>();

        if(columns == null)
        {
            return tables;
        }

        for(int i=0; i<columns.length; i++)
        {
            ColumnInfo column = columns[i];
            String tableName = column.getTableName();

            // Columns without a table name share the placeholder key that resolveColumn uses for
            // unqualified references.
            if(StringUtils.isEmpty(tableName))
            {
                tableName = "__no_table_ref_#cdata";
            }

            tableName = tableName.toLowerCase();
            ColumnGroup group = null;

            if(tables.containsKey(tableName))
            {
                group = tables.get(tableName);
            }
            else
            {
                // The group is created by the first column of a table, and only that column's
                // InternalTableName is read; when present, the same group is also stored under
                // that lowercased name so both keys resolve to it.
                group = new ColumnGroup();
                tables.put(tableName, group);
                String internalName = column.getProperty("InternalTableName");

                if(!StringUtils.isEmpty(internalName))
                {
                    tables.put(internalName.toLowerCase(), group);
                }
            }

            group.add(column);
        }

        return tables;
    }

}
