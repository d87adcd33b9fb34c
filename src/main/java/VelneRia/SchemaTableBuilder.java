package VelneRia;

import java.util.List;

/**
 * Builds column metadata from schema rows (one QueryContext per column).
 */
class SchemaTableBuilder {
    /**
     * The rows carry all a column needs, so neither argument is kept.
     */
    public SchemaTableBuilder(Database database, Object unused) {
    }

    /**
     * One column per row, named by its "ColumnName" value, in table and schema tableName; every
     * value of the row becomes a property of the column. The flag is not used.
     */
    public ColumnInfo[] build(String tableName, List<QueryContext> rows, boolean unused) {
        ColumnInfo[] result = new ColumnInfo[rows.size()];
        for (int i = 0; i < result.length; i++) {
            QueryContext row = rows.get(i);
            result[i] = new ColumnInfo();
            result[i].ordinal = i;
            result[i].tableName = tableName;
            result[i].schemaName = tableName;
            result[i].columnName = row.getValue("ColumnName");
            for (String key : row.keys()) {
                result[i].attributes.put(key, row.getValue(key));
            }
        }
        return result;
    }
}
