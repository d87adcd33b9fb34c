package VelneRia;

/**
 * The columns of one table, read by name without regard to case.
 */
class ColumnDefinitionSet {
        private final ColumnInfo[] columns;

        public ColumnDefinitionSet(ColumnInfo[] columns) {
                this.columns = columns;
        }

        /**
         * Returns attribute attr of the named column, or null when there is no such column.
         */
        public String getProperty(String column, String attr) {
                for (ColumnInfo info : columns) {
                        if (StringUtils.equalsIgnoreCase(info.getName(), column))
                                return info.getProperty(attr);
                }
                return null;
        }
}
