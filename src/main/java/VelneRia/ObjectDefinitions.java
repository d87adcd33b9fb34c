package VelneRia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
         * keysOnly is set) to the column's name.
         */
        public static void collectKeys(Map map, ColumnInfo[] cols, String attr, boolean keysOnly, Object unused) {
                for (ColumnInfo col : cols) {
                        String value = col.getProperty(attr);
                        if (!StringUtils.isEmpty(value) && (!keysOnly || col.isKey()))
                                map.put(value.toLowerCase(), col.getName());
                }
        }

        /**
         * Rewrites a by-key row to the columns collectKeys mapped, in name order, each holding the
         * value under its internal path, and maps each lower-cased column name to its cell, so all
         * rows share one layout. A column whose path is its name keeps only that cell entry; the
         * paging marker's entry ("rows@next") is left as it is.
         */
        public static void fillRow(QueryContext row, RequestContext context, Map map) throws CryptoException {
                TreeMap<String,String[]> columns = new TreeMap<String,String[]>();
                for (Object key : map.keySet()) {
                        Object value = map.get(key);
                        if (value instanceof String)
                                columns.put(((String) value).toLowerCase(), new String[] { (String) value, (String) key });
                        else if (!"rows@next".equals(key))
                                columns.putIfAbsent((String) key, new String[] { (String) key, (String) key });
                }
                List<String> values = new ArrayList<String>();
                for (String[] column : columns.values())
                        values.add(row.getValue(column[1]));
                for (String key : new ArrayList<String>(row.keys()))
                        row.remove(key);
                int index = 0;
                for (String[] column : columns.values()) {
                        row.set(column[0], values.get(index));
                        map.put(column[0].toLowerCase(), index++);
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
