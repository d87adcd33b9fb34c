package VelneRia;

import java.util.List;

/**
 * Supplies column names and maps each name to its name path.
 */
public interface ColumnLister {

  /**
   * Returns the list of column names.
   */
  List<String> listNames();

  /**
   * Maps a column name into its name path.
   */
  String resolveName(String name) throws Exception;
}
