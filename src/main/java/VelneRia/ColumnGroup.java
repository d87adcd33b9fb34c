package VelneRia;

/**
 * The columns of one table, in order.
 */
class ColumnGroup extends BaseList {

    public ColumnInfo getColumn(int i) {
        return (ColumnInfo) items.get(i);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int getSize() {
        return items.size();
    }

    /**
     * The position of the first column whose name (when name is not null) or else column name
     * equals the argument, ignoring case; -1 when none does.
     */
    public int indexOf(String name, String columnName) {
        for (int i = 0; i < items.size(); i++) {
            ColumnInfo c = getColumn(i);
            if (name != null ? name.equalsIgnoreCase(c.getName()) : StringUtils.equalsIgnoreCase(columnName, c.getColumnName())) {
                return i;
            }
        }
        return -1;
    }

    public boolean isIncluded(int i) {
        return getColumn(i).isIncluded();
    }

    public String getColumnName(int i) {
        return getColumn(i).getColumnName();
    }

    public String getSchemaName(int i) {
        return getColumn(i).getSchemaName();
    }

    public String getName(int i) {
        return getColumn(i).getName();
    }
}
