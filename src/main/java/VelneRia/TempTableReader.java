/*
 * Looks up the rows of a named temporary table on a connection and returns them as an array.
 */
package VelneRia;

import java.util.List;

/**
 * Reads the rows of a temporary table ("Lines#TEMP") that the connection holds.
 */
class TempTableReader {
        public static QueryContext[] readRows(Object connection, String tempTable, String column, String itemTable,
                        boolean unused1, boolean unused2) throws CryptoException {
                // Any connection that is not a ConnectionInfo counts as having no temporary tables
                // and so gets the same error as an unknown name.
                List<QueryContext> rows = connection instanceof ConnectionInfo
                                ? ((ConnectionInfo) connection).getTempTable(tempTable) : null;
                if (rows == null)
                        throw new CryptoException("500", "Unknown temporary table: " + tempTable);
                return rows.toArray(new QueryContext[0]);
        }
}
