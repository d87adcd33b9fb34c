package VelneRia;

/**
 * The columns of one table, in table order, looked up by name without regard to case.
 */
public class ColumnMap {
        private final ColumnMeta[] columns;

        public ColumnMap(ColumnMeta[] columns) {
                this.columns = columns;
        }

        public int size() {
                return columns.length;
        }

        public ColumnMeta get(int i) {
                return columns[i];
        }

        public boolean contains(String name) {
                return find(name) != null;
        }

        public boolean hasColumn(String name, String alias) {
                return contains(name) || contains(alias);
        }

        /**
         * Returns the java.sql.Types code of the named column, or Types.NULL when it is absent.
         */
        public int getType(String name) {
                ColumnMeta column = find(name);
                return column == null ? java.sql.Types.NULL : column.getType();
        }

        /**
         * Returns attribute attr of the named column, or null when there is no such column.
         */
        public String getProperty(String column, String attr) {
                ColumnMeta meta = find(column);
                return meta == null ? null : meta.getProperty(attr);
        }

        private ColumnMeta find(String name) {
                for (ColumnMeta column : columns) {
                        if (StringUtils.equalsIgnoreCase(column.getName(), name))
                                return column;
                }
                return null;
        }
}
