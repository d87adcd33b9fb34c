/*
 * Mutable holder for one column's metadata: a set of descriptive strings, a byte buffer, a vector
 * of items and an enabled flag, each read and written through its own accessor pair. Offset and
 * prefix are the only fields with a setter and no getter. No accessor validates or transforms its
 * input, except setData.
 */
package VelneRia;

import java.util.Vector;

public class ColumnProperties {


  /**
   * Starts as the shared ResourceBase.EMPTY_BUFFER until setData replaces it.
   */
  private byte[] data = ResourceBase.EMPTY_BUFFER;
  private int offset = 0;

  /**
   * Every string field starts as an empty string, so its getter returns "" rather than null until
   * a setter runs; setters store null without a check.
   */
  private String name = "";
  private String schema = "";
  private String table = "";
  private String column = "";
  private String alias = "";
  private String hint = "";
  private String format = "";
  private String comment = "";
  private String remarks = "";
  private String collation = "";
  private String owner = "";
  private String key = "";
  private String qualifier = "";
  private String path = "";

  /**
   * setItems stores the caller's Vector by reference and getItems hands that same object back, so
   * a change made through either side is seen by both.
   */
  private Vector items = new Vector();
  private String prefix = "";

  private boolean enabled = false;

  /**
   * Package-private, so only code in the VelneRia package can create instances.
   */
  ColumnProperties() {
  }

  public String getQualifier() {
    return qualifier;
  }

  public void setQualifier(String qualifier) {
    this.qualifier = qualifier;
  }

  public String getRemarks() {
    return remarks;
  }

  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

  /**
   * Returns the stored array itself, so a caller that writes into it changes this object's data
   * without going through setData.
   */
  public byte[] getData() {
    return data;
  }

  public void setData(byte[] data) {
    // Stores the result of ByteArrays.copy rather than the argument.
    this.data = ByteArrays.copy(data);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSchema() {
    return schema;
  }

  public void setSchema(String schema) {
    this.schema = schema;
  }

  public Vector getItems() {
    return items;
  }

  public void setItems(Vector items) {
    this.items = items;
  }

  public String getTable() {
    return table;
  }

  public void setTable(String table) {
    this.table = table;
  }

  public String getColumn() {
    return column;
  }

  public void setColumn(String column) {
    this.column = column;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public String getHint() {
    return hint;
  }

  public void setHint(String hint) {
    this.hint = hint;
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public String getCollation() {
    return collation;
  }

  public void setCollation(String collation) {
    this.collation = collation;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
