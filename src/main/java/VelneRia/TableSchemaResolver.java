package VelneRia;

import java.util.Hashtable;
import java.util.List;

/**
 * Resolves a column reference to its ColumnInfo by grouping the given columns under their
 * lowercased table names.
 */
class TableSchemaResolver extends TableResolver {

    private Hashtable<String, ColumnGroup> tablesByName;
    private ColumnInfo[] tables;
    private boolean strict;

    public TableSchemaResolver(ColumnInfo[] columns) {
        tables = columns;
        strict = false;
    }
 
    public void setStrict(boolean flag)
    {
        strict = flag;
    }

    @Override
    public ColumnInfo resolveTable(TableReference tableRef, ColumnRef column) throws Exception
    {
        // The index is built once, on the first resolve, from the array given at construction.
        if(tablesByName == null)
        {
            tablesByName = indexTables(tables);
        }

        String tn = null;
        TableReference tr = column.getTableRef();

        // The column's own table ref is used first. The context tableRef applies when that ref is
        // missing or unnamed, and the alias applies when the name is empty.
        if(tr == null || StringUtils.isEmpty(tr.getName()))
        {
            tr = tableRef;
        }

        if(tr != null)
        {
            tn = tr.getName();

            if(StringUtils.isEmpty(tn))
            {
                tn = tr.getAlias();
            }
        }

        if(StringUtils.isEmpty(tn))
        {
            // Columns without a table are indexed under this same key, so unqualified refs find
            // them.
            tn = "__no_table_ref_#cdata";
        }

        // Both the index keys and this lookup key are lowercased, making table matching
        // case-insensitive.
        tn = tn.toLowerCase();
        ColumnGroup group = null;

        if(tablesByName.containsKey(tn))
        {
            group = tablesByName.get(tn);
        }

        if(group != null)
        {
            // Columns match by column name when strict, or when the ref is not a MappedColumn.
            // Otherwise, or when the column name is empty, they match by getName.
            boolean usename = strict;
            if(!usename)
            {
                usename = !(column instanceof MappedColumn);
            }

            String cn = column.getColumnName();
            int natt = -1;

            if(usename && !StringUtils.isEmpty(cn))
            {
                natt = group.indexOf(null, cn);
            }
            else
            {
                natt = group.indexOf(column.getName(), null);
            }

            // An unresolved table or column yields null rather than an exception.
            if(natt > -1)
            {
                return (ColumnInfo)group.getColumn(natt);
            }
        }

        return null;
    }

    /**
     * The table name comes from the contexts' "TableName" attribute, falling back to
     * defaultTableName when null or empty.
     */
    public static ColumnInfo[] buildTables(Database database, String defaultTableName, List<QueryContext> contexts)
            throws Exception
    {
        String tableName = null;
        int i = 0;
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

        ColumnInfo[] lst = new SchemaTableBuilder(database, null).build(tableName, contexts, false);
        ColumnInfo[] ret = new ColumnInfo[lst.length];

        for (i=0; i<lst.length; i++) {
            ColumnInfo ci = lst[i];
            // The alias comes from the context at the same index, so contexts needs an entry per
            // built column. It falls back to the column's own name.
            String alias = contexts.get(i).getAttribute("BaseColumnName");
            if (alias == null) {
                alias = ci.getName();    
            }
            ret[i] = ColumnInfoFactory.create(i, ci.getSchemaName(), ci.getSchemaName(), alias, ci.getName(), ci);
        }

        return ret;

    }

    public static Schema buildSchema(ColumnInfo[] lst, TableReference tableRef, boolean allCols, SchemaResolver sr)
            throws Exception
    {
        // A null or empty column list is an error, not an empty schema.
        if(lst == null || lst.length <= 0)
        {
            throw ErrorMessages.createException("MetadataSchemaMgr", "Unable to get schema.", new Object[0]);
        }

        ColumnList columns = new ColumnList();

        for(int i=0; i<lst.length; i++)
        {
            ColumnInfo column = lst[i];

            // Equivalent to !allCols || isIncluded(). allCols=true keeps only included columns,
            // and false keeps all of them.
            if(!allCols || (allCols && column.isIncluded()))
            {
                TableReference mappedTable = null;
                ColumnRef columnRef = null;
                String cn = column.getColumnName();

                if(sr != null)
                {
                    // With a resolver, the schema name maps to a table and the column name to a
                    // mapped column. Without a match, the column's own name is used.
                    if(!StringUtils.isEmpty(column.getSchemaName()))
                    {
                        TableReference resolved = sr.resolveTable(column.getSchemaName());

                        if(resolved != null)
                        {
                            mappedTable = new TableReference(resolved.getName());
                        }
                    }

                    if(!StringUtils.isEmpty(cn))
                    {
                        columnRef = sr.resolveColumn(column.getSchemaName(), cn);
                    }
                }

                if(columnRef != null)
                {
                    columns.add(new MappedColumn(mappedTable, columnRef.getName(), cn));
                }
                else
                {
                    columns.add(new MappedColumn(mappedTable, column.getName()));
                }
            }
        }

        String tableName = tableRef.getName();
        SchemaDefinition definition = new SchemaDefinition(columns, null, null, null, null, false, 
                        new TableReference(tableName), null, false, null, null, false, null);

        return definition;
    }

    /**
     * Same as the four-argument form with no resolver.
     */
    public static SchemaHandle toSchema(ColumnGroup group, String tableName, boolean allCols) throws Exception
    {
        return toSchema(group, tableName, allCols, null);
    }

    /**
     * Same mapping as buildSchema, but it reads columns from a group by index and wraps the result
     * in a SchemaHandle.
     */
    public static SchemaHandle toSchema(ColumnGroup group, String tableName, boolean allCols, SchemaResolver sr)
        throws Exception
    {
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
                String cn = group.getColumnName(i);

                if(sr != null)
                {
                    if(!StringUtils.isEmpty(group.getSchemaName(i)))
                    {
                        TableReference resolved = sr.resolveTable(group.getSchemaName(i));

                        if(resolved != null)
                        {
                            mappedTable = new TableReference(resolved.getName());
                        }
                    }

                    if(!StringUtils.isEmpty(cn))
                    {
                        columnRef = sr.resolveColumn(group.getSchemaName(i), cn);
                    }
                }

                if(columnRef != null)
                {
                    columns.add(new MappedColumn(mappedTable, columnRef.getName(), cn));
                }
                else
                {
                    columns.add(new MappedColumn(mappedTable, group.getName(i)));
                }
            }
        }

        SchemaDefinition definition =  new SchemaDefinition(columns, null, null,
                null, null, false, new TableReference(tableName), null, false, null, null, false, null);
        SchemaHandle handle = new SchemaHandle(definition);

        return handle;
    }

    private static Hashtable<String, ColumnGroup> indexTables(ColumnInfo[] columns)
    {
        // Groups are keyed by lowercased table name. A null array gives an empty index.
        Hashtable<String, ColumnGroup> tables = new Hashtable<String, ColumnGroup>();

        if(columns == null)
        {
            return tables;
        }

        for(int i=0; i<columns.length; i++)
        {
            ColumnInfo column = columns[i];
            String tn = column.getTableName();

            if(StringUtils.isEmpty(tn))
            {
                tn = "__no_table_ref_#cdata";
            }

            tn = tn.toLowerCase();
            ColumnGroup cols = null;

            if(tables.containsKey(tn))
            {
                cols = tables.get(tn);
            }
            else
            {
                cols = new ColumnGroup();
                tables.put(tn, cols);
                // The internal name is read only when a group is first created, from the first
                // column of that table. It aliases the same group.
                String itn = column.getProperty("InternalTableName");

                if(!StringUtils.isEmpty(itn))
                {
                    tables.put(itn.toLowerCase(), cols);
                }
            }

            cols.add(column);
        }

        return tables;
    }

}
