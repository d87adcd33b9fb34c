/*
 * Indexed list that returns inherited items cast to ColumnEntry.
 */
package VelneRia;

class ColumnList extends BaseList {

  public ColumnEntry getColumn(int cIndex) {
    return (ColumnEntry) items.get(cIndex);
  }
}
