/*
 * Iterates over the delimiter-separated parts of one string column in the current ResultSet row.
 * The column is read and split lazily, on the first next after construction or after reset(true).
 * reset(false) only rewinds the cached parts, so the same row's values can be walked again.
 */
package VelneRia;

import java.sql.ResultSet;

/**
 * A delimiter split reader who maintains a cached copy of splitted arrays while a row is read.
 *
 */

class CachedSplitReader implements ValueIterator{
    private ResultSet rs;
    private int colIndex;
    private ColumnDefinition column;
    private boolean loaded;
    private SplitValues splitValues;

    public CachedSplitReader(ResultSet rs, int colIndex, ColumnDefinition column){
        this.rs = rs;
        this.colIndex = colIndex;
        this.column = column;
    }

    @Override
    public void reset(boolean moveNext) throws Exception{
        if(moveNext){
            loaded = false;
        }

        if(splitValues != null)
            splitValues.reset();
    }

    @Override
    public boolean next() throws Exception{
        if(!loaded){
            load();
        }

        return splitValues != null && splitValues.moveNext();
    }

    @Override
    public String getValue(String defVal) throws Exception{
        return splitValues != null ? splitValues.current(defVal) : defVal;
    }

    @Override
    public boolean isColumn(ColumnDefinition other){
        return column == other;
    }

    private String loadDelimiter() throws Exception{
        String delimiter = ColumnOptions.getDelimiter(column);
        // An empty or missing delimiter option falls back to a comma, so "a,b" yields two values.
        if(StringUtils.isEmpty(delimiter))
            delimiter = ",";

        return delimiter;
    }

    private void load() throws Exception{
        loaded = true;
        String val = (String)rs.getObject(colIndex);
        String delim = loadDelimiter();
        String[] values = StringUtils.split(val, delim);
        splitValues = new SplitValues(values);
    }

    static class SplitValues{
        private String[] values;
        private int pos;

        public SplitValues(String[] values){
            // A null array is replaced by one null entry, so the row still produces exactly one
            // value, which current turns into the caller's default.
            if(values == null){
                values = new String[1];
                values[0] = null;
            }
            this.values = values;
            pos = -1;
        }

        public int count(){
            return values.length;
        }

        public boolean moveNext(){
            pos++;
            return pos < count();
        }

        public void reset(){
            pos = -1;
        }

        public String current(String def){
            String value = null;
            if(pos >= 0 && pos < count()){
                value = values[pos];
            }

            return value != null ? value : def;
        }
    }
}
