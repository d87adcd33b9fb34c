package VelneRia;

/**
 * Builds column metadata from a template column.
 */
final class ColumnInfoFactory {
    private ColumnInfoFactory() {
    }

    /**
     * A copy of template with ordinal, table, schema, name (the alias) and column name replaced.
     */
    static ColumnInfo create(int ordinal, String tableName, String schemaName, String name, String columnName,
            ColumnInfo template) {
        ColumnInfo c = new ColumnInfo(ordinal, template.catalogName, schemaName, tableName, template.baseTableName,
                columnName, name, template.type, 0, template.length, template.precision, template.scale,
                template.primaryKey, false, false, template.nullable, template.readOnly, false, false, null, null, null);
        c.dataType = template.dataType;
        c.format = template.format;
        c.included = template.included;
        c.attributes.putAll(template.attributes);
        return c;
    }
}
