/*
 * Plain holder of one column's metadata; type starts at -1, and the nullable, key, unique and
 * read-only flags start false.
 */
package VelneRia;

class ColumnDefinition
{
  int type = -1;
  
  String name = null;
  
  String sourceName = null;
  
  String defaultValue = null;
  
  boolean nullable = false;
  
  String comment = null;
  
  String collation = null;
  
  boolean primaryKey = false;
  
  boolean readOnly = false;
  
  int length = 0;
  
  int scale = 0;
  
  boolean unique = false;
  
  String identity = null;
}
