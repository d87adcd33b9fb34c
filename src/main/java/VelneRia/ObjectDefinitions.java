package VelneRia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Looks up the tables of a GP service and their columns by running SchemaTableLister and
 * ColumnMetadataLoader through the request context. Results are kept per service url.
 */
public class ObjectDefinitions {
        private static final Hashtable<String,ObjectDefinition[]> tables = new Hashtable<String,ObjectDefinition[]>();
        private static final Hashtable<String,ColumnInfo[]> columns = new Hashtable<String,ColumnInfo[]>();

        /**
         * Returns the named table or view, ignoring case. With required set, an unknown name
         * throws; otherwise it gives null.
         */
        public static ObjectDefinition lookupDefinition(RequestContext context, String name, boolean required)
                        throws CryptoException {
                String url = context.getProperty("url");
                ObjectDefinition[] defs = tables.get(String.valueOf(url));
                if (defs == null || ServiceClient.getSchemaElements().isEmpty()) {
                        QueryContext row = new DefaultQueryContext();
                        row.set("url", url);
                        QueryContext[] rows = context.executeRequest(new SchemaTableLister(), row);
                        defs = new ObjectDefinition[rows.length];
                        for (int i = 0; i < rows.length; i++)
                                defs[i] = new ObjectDefinition(rows[i]);
                        tables.put(String.valueOf(url), defs);
                }
                for (ObjectDefinition def : defs) {
                        if (StringUtils.equalsIgnoreCase(def.getName(), name))
                                return def;
                }
                if (required)
                        throw new MetadataException("The object: " + name + " is not currently supported.");
                return null;
        }

        /**
         * Returns the columns of the named table, one per row of ColumnMetadataLoader.
         */
        public static ColumnInfo[] lookupColumns(RequestContext context, String name) throws CryptoException {
                String key = context.getProperty("url") + ":" + name.toLowerCase();
                ColumnInfo[] result = columns.get(key);
                if (result == null) {
                        lookupDefinition(context, name, true);
                        QueryContext row = new DefaultQueryContext();
                        row.set("url", context.getProperty("url"));
                        row.set("tablename", name);
                        QueryContext[] rows = context.executeRequest(new ColumnMetadataLoader(), row);
                        result = new ColumnInfo[rows.length];
                        for (int i = 0; i < rows.length; i++)
                                result[i] = toColumn(i + 1, name, rows[i]);
                        columns.put(key, result);
                }
                return result;
        }

        public static ColumnMap lookupColumnMap(RequestContext context, String name) throws CryptoException {
                return new ColumnMap(lookupColumns(context, name));
        }

        public static String getSetting(Settings settings, String key) {
                return settings == null ? null : settings.get(key);
        }

        /**
         * Maps the lower-cased value of attribute attr of each column (of each key column when
         * keysOnly is set) to the column's name, where the two differ.
         */
        public static void collectKeys(Map map, ColumnInfo[] cols, String attr, boolean keysOnly, Object unused) {
                for (ColumnInfo col : cols) {
                        String value = col.getProperty(attr);
                        if (!StringUtils.isEmpty(value) && !value.equalsIgnoreCase(col.getName()) && (!keysOnly || col.isKey()))
                                map.put(value.toLowerCase(), col.getName());
                }
        }

        /**
         * Copies each value of a by-key row that sits under a path collectKeys mapped to its column
         * name, then maps every other lower-cased name of the row to the index of its cell. The
         * indexes of an earlier row are dropped, but the fixed cell of the paging marker
         * ("rows@next") stays.
         */
        public static void fillRow(QueryContext row, RequestContext context, Map map) throws CryptoException {
                for (String key : new ArrayList<String>(row.keys())) {
                        Object column = map.get(key.toLowerCase());
                        if (column instanceof String)
                                row.set((String) column, row.getValue(key));
                }
                map.entrySet().removeIf(entry -> ((Map.Entry) entry).getValue() instanceof Integer
                                && !"rows@next".equals(((Map.Entry) entry).getKey()));
                Map cells = row.getValues();
                for (Object name : cells.keySet()) {
                        if (!(map.get(name) instanceof String))
                                map.put(name, cells.get(name));
                }
        }

        private static ColumnInfo toColumn(int ordinal, String table, QueryContext row) {
                List<String> props = new ArrayList<String>();
                for (String key : row.keys()) {
                        props.add(key);
                        props.add(row.getValue(key));
                }
                String name = row.getValue("ColumnName");
                ColumnInfo column = new ColumnInfo(ordinal, row.getValue("BaseCatalogName"), row.getValue("BaseSchemaName"),
                                table, table, name, name, toSqlType(row.getValue("DataTypeName")), 0, 0, 0, 0,
                                false, false, false, false, false, false, false, null, null, props);
                column.dataType = row.getValue("DataTypeName");
                column.primaryKey = StringUtils.toBoolean(row.getValue("IsKey"), false);
                return column;
        }

        private static int toSqlType(String dataType) {
                if ("dateTime".equals(dataType))
                        return Types.TIMESTAMP;
                if ("date".equals(dataType))
                        return Types.DATE;
                if ("decimal".equals(dataType))
                        return Types.DECIMAL;
                if ("int".equals(dataType) || "short".equals(dataType))
                        return Types.INTEGER;
                if ("long".equals(dataType))
                        return Types.BIGINT;
                if ("boolean".equals(dataType))
                        return Types.BOOLEAN;
                return Types.VARCHAR;
        }
}
