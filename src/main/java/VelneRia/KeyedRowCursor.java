package VelneRia;

import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Provides a wrapper around cursor instances so we can apply some logic based
 * on a key column.
 * 
 */
class KeyedRowCursor implements RowCursor {

  private SyncTable table;
  private RowCursor source;
  private ColumnMeta[] columns;
  // this keeps track of the current maximum of the key column
  private Object maxValue;
  /**
   * -1 means no column matched the key column, and then no maximum is tracked.
   */
  private int keyIndex = -1;
  private int compareType = Types.TIMESTAMP;
  private boolean excludeKey;

  private String[] keyNames;
  private int[] keyPositions;
  // This keeps track of the values of the text key columns of the current
  // row, separated by ",,"
  private StringBuilder keyBuffer;
  /**
   * True only when the constructor set up text key tracking.
   */
  private boolean buffered = false;

  public KeyedRowCursor(RowCursor source, SyncTable table, boolean excludeKey) throws Exception {

    this.source = source;
    this.table = table;
    this.excludeKey = excludeKey;
    
    // Text keys may be defined for the table; their values are collected
    // for each row
    if(this.table.textKey && !this.excludeKey && 
        table.keyColumns != null && table.keyColumns.length > 0) {
      keyNames = table.keyColumns;
      keyPositions = new int[keyNames.length];
      keyBuffer = new StringBuilder();
      // Must run before the first next(). A key name that matches no column keeps position 0, so
      // column 0 is read for it.
      resolveKeyPositions();
      buffered = true;
    }
    
    // findKeyColumn must run first, because initCompareType reads keyIndex to choose compareType.
    findKeyColumn();
    initCompareType();
  }

  @Override
  public boolean hasNext() throws Exception {
    return source.hasNext();
  }

  @Override
  public boolean next() throws Exception {
    boolean more = source.next();
    if (keyIndex > -1 && more) {
      // Updated as each row is read, so getMax covers only the rows consumed so far.
      updateMax(source.getValueAt(keyIndex, compareType));
    }
    if (buffered && more) {
      // Holds only the current row, e.g. key values "A" and "B" give "A,,B".
      keyBuffer.setLength(0);
      for(int i = 0; i < this.keyPositions.length; i++) {
        keyBuffer.append((String)source.getValueAt(this.keyPositions[i], Types.VARCHAR));
        if(i < this.keyPositions.length - 1) {
          keyBuffer.append(",,");
        }
      }
    }
    return more;
  }

  @Override
  public boolean seekRow(int row) throws Exception {
    return source.seekRow(row);
  }

  @Override
  public void close() throws Exception {
    source.close();
  }

  @Override
  public ColumnMeta[] getColumns() throws Exception {
    if (columns == null) {
      if (excludeKey) {
        ColumnMeta[] base = source.getColumns();
        // Assumes exactly one column matches keyColumn, which leaves the result one entry shorter
        // than the source.
        ColumnMeta[] dest = new ColumnMeta[base.length - 1];
        int j = 0;
        for (int i = 0; i < base.length; i++) {
          if (!StringUtils.equalsIgnoreCase(base[i].getName(), table.keyColumn)) {
            dest[j++] = base[i];
          }
        }
        columns = dest;
      } else {
        columns = source.getColumns();
      }
    }
    return columns;
  }

  @Override
  public Object getValue(int column) throws Exception {
    // Indexes at or past the removed key column move up by one, e.g. with the key at 2, column 2
    // reads source column 3.
    if (excludeKey && column >= keyIndex) {
      column++;
    }
    return source.getValue(column);
  }

  @Override
  public Object getValueAt(int column, int sqlType) throws Exception {
    if (excludeKey && column >= keyIndex) {
      column++;
    }
    return source.getValueAt(column, sqlType);
  }

  @Override
  public int getColumnCount() {
    return excludeKey ? source.getColumnCount() - 1 : source.getColumnCount();
  }

  @Override
  public int getRowCount() throws Exception {
    return source.getRowCount();
  }

  @Override
  public void setOptions(CursorOptions options) {
    source.setOptions(options);
  }

  /**
   * Returns the maximum value in the currently retrieved dataset for the
   * considered incremental column.
   */
  public Object getMax() {
    return maxValue;
  }

  /**
   * Null when text keys are not tracked; otherwise the key values of the last row read.
   */
  public String getKeyString() {
    if(this.keyBuffer == null) {
      return null;
    }
    return this.keyBuffer.toString();
  }

  /**
   * Text keys are compared as strings; otherwise the type of the key column
   * is used.
   */
  private void initCompareType() throws Exception {
    if(table.textKey) {
      compareType = Types.VARCHAR;
    } else {
      if(keyIndex > -1) {
        compareType = source.getColumns()[keyIndex].getType();
      }
    }
  }

  private void findKeyColumn() throws Exception {
    ColumnMeta[] cols = source.getColumns();
    for (int i = 0; i < cols.length; i++) {
      // A column whose label matches the key column takes precedence
      if (cols[i].getLabel() != null && 
          StringUtils.equalsIgnoreCase(table.keyColumn, cols[i].getLabel())) {
        keyIndex = i;
        break;
      } else if(StringUtils.equalsIgnoreCase(table.keyColumn, cols[i].getName())) {
        keyIndex = i;
        break;
      }
    }
  }

  /**
   * Adds support for timestamp, date, numeric and string highwatermarks.
   * 
   * @param val the source value
   */
  private void updateMax(Object val) throws CryptoException {
    // Nulls never become the maximum.
    if (val == null) {
      return;
    }
    // A Timestamp is wrapped for any compareType, which keeps the DateTimeValue casts below
    // working for TIMESTAMP keys.
    if (compareType == Types.DATE) {
      val = DateValue.fromDate((Date) val);
    } else if (val instanceof Timestamp) {
      val = new DateTimeValue((Timestamp) val);
    }

    // The first non-null value is taken as is; later values replace it only when strictly greater.
    if (maxValue == null) {
      maxValue = val;
    } else if (compareType == Types.TIMESTAMP) {
      if (((DateTimeValue) val).compareTo((DateTimeValue) maxValue) > 0) {
        maxValue = val;
      }
    } else if (compareType == Types.DATE) {
      if (((DateValue) val).compareTo((DateValue) maxValue) > 0) {
        maxValue = val;
      }
    } else if (compareType == Types.BIGINT) {
      // The casts expect Long and Integer values. Other key types keep the first value seen.
      if ((Long) val > (Long) maxValue) {
        maxValue = val;
      }
    } else if (compareType == Types.INTEGER) {
      if ((Integer) val > (Integer) maxValue) {
        maxValue = val;
      }
    } else if (compareType == Types.VARCHAR) {
      // Different types of string comparison
      // 1- Hex values
      // 2- MySQL Storage Engine like keys (mysql_cdc...)
      // 3- Other numerical strings
      String sval = (String) val;
      String smax = (String) maxValue;
      if (sval.startsWith("0x") && smax.startsWith("0x")) {
        // Hex strings replace the maximum only when they have the same length and sort higher as
        // text.
        if (sval.length() == smax.length() && sval.compareTo(smax) > 0) {
          maxValue = val;
        }
      } else if (sval.startsWith("mysql_cdc") && smax.startsWith("mysql_cdc")) {
        String[] maxParts = CdcPosition.parse(smax);
        String[] valueParts = CdcPosition.parse(sval);
        // The second parsed field is compared as text first; the third breaks ties as an integer.
        int comp = valueParts[1].compareTo(maxParts[1]);
        if (comp == 0) {
          int maxPosition = StringUtils.toInt(maxParts[2], 0);
          int position = StringUtils.toInt(valueParts[2], 0);
          if (position > maxPosition) {
            maxValue = val;
          }
        } else if (comp > 0) {
          maxValue = val;
        }
      } else if (StringUtils.isNumeric(sval) && StringUtils.isNumeric(smax)) {
        // Both sides compare as longs. Strings of different kinds, e.g. one hex and one plain,
        // never replace the maximum.
        if (StringUtils.toLong(sval, Long.MIN_VALUE) > StringUtils.toLong(smax,
            Long.MIN_VALUE)) {
          maxValue = val;
        }
      }
    }
  }
  
  /**
   * For each key name, the first column whose name matches without regard to case wins.
   */
  private void resolveKeyPositions() throws Exception {
    ColumnMeta[] cols = source.getColumns();
    for(int i = 0; i < keyNames.length; i++) {
      for(int j = 0; j < cols.length; j++) {
        if(StringUtils.equalsIgnoreCase(keyNames[i], cols[j].getName())) {
          this.keyPositions[i] = j;
          break;
        }
      }
    }
  }

}
