/*
 * Tunes ConnectionBase for this driver and supplies the SQL used to apply changes through temp
 * tables. Each connect resets options with warnings, filters and subqueries turned on.
 * createTempTable makes a temp table, named after the target, that holds the source's writable
 * columns. applyChanges then runs a MERGE that closes matching active target rows and an INSERT
 * ... SELECT that appends every temp row. For deletes, createDeleteTempTable builds a key table,
 * and buildMergeStatement sets a flag column to true on matching target rows.
 */
package VelneRia;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;

public class GoogleBigQueryConnection
  extends ConnectionBase
{
  public GoogleBigQueryConnection(ProviderConnection ownerConnection)
  {
    super(ownerConnection);
  }
  
  @Override
  public String getProductName()
  {
    return "GoogleBigQuery";
  }
  
  @Override
  protected void afterConnect(boolean firstTime)
    throws Exception
  {
    super.afterConnect(firstTime);
    initFlags();
  }
  
  /**
   * A null or empty url gives false; matching ignores case.
   */
  public static boolean isGoogleBigQueryUrl(String url)
  {
    return (!StringUtils.isEmpty(url)) && ((StringUtils.containsIgnoreCase(url, "googlebigquery")) || (StringUtils.containsIgnoreCase(url, "cdata.jdbc.googlebigquery.GoogleBigQueryDriver")));
  }
  
  private void initFlags()
  {
    // options is replaced, not adjusted, so every connect starts from the createOptions defaults
    // plus these three flags.
    options = createOptions();
    
    options.reportWarnings = true;
    
    options.enableFilters = true;
    
    options.useSubqueries = true;
  }
  
  @Override
  public IdentifierRules createIdentifierRules()
  {
    String[] reserved = { "_PARTITION", "_TABLE_", "_ROW_TIMESTAMP", "__ROOT__", "_COLIDENTIFIER" };
    
    IdentifierWordList wordList = new IdentifierWordList();
    wordList.setReserved(reserved);
    return wordList;
  }
  
  @Override
  public QueryResult createTable(Connection connection, TableName tableName, QueryOptions queryOptions)
    throws Exception
  {
    // Changes go to the copy, so the caller's queryOptions keeps its own caching and batch size; a
    // batch size of 0 becomes 2.
    QueryOptions copy = queryOptions.copy();
    copy.cacheEnabled = false;
    if (copy.batchSize == 0) {
      copy.batchSize = 2;
    }
    return super.createTable(connection, tableName, copy);
  }
  
  @Override
  public TableName createTempTable(TableName source, TableName target, boolean overwrite, QueryOptions queryOptions)
    throws Exception
  {
    // Each name part goes through toTempName, so the temp name is derived part by part from the
    // target.
    TableName tempTable = new TableName(toTempName(target.catalog()), toTempName(target.schema()), toTempName(target.name()));
    
    if (overwrite) {
      String tempName = tempTable.fullName();
      String dropSql = StringUtils.format("DROP TABLE IF EXISTS {0}", new Object[] { quoteIdentifier(tempName) });
      SqlStatement sqlStatement = new SqlStatement(dropSql, null, StatementType.UNKNOWN);
      
      try
      {
        ExecuteRequest request = new ExecuteRequest(sqlStatement, 1);
        // A failed drop is only logged at level 2, and creation goes on.
        execute(request, null, 0);
      }
      catch (Exception e)
      {
        log(2, "Unable to drop the temp table[{0}], error: {1}", new Object[] { tempName, StringUtils.describe(e) });
      }
    }
    
    try
    {
      // Any failure in this block, including these checks, is rethrown as one error naming the
      // temp table.
      if ((source == null) || (StringUtils.isEmpty(source.name())) || (tempTable == null) || (StringUtils.isEmpty(tempTable.name()))) {
        throw new Exception("Lack of the original table name or temp table name.");
      }
      
      ColumnInfo[] sourceCols = getColumns(source
        .catalog(), source.schema(), source.name(), null);
      if ((sourceCols == null) || (sourceCols.length < 1)) {
        throw new Exception("Lack of the column information.");
      }
      
      // This list keeps only the columns that are not read-only.
      ArrayList<ColumnInfo> writableColumns = new ArrayList();
      for (int i = 0; i < sourceCols.length; i++) {
        ColumnInfo column = sourceCols[i];
        if (!column.isReadOnly()) {
          writableColumns.add(column);
        } else {
          log(5, "Discard the readOnly column: " + column.getName(), new Object[0]);
        }
      }
      
      ColumnInfo[] targetCols = writableColumns.toArray(new ColumnInfo[0]);
      
      // The columns come from the source, but the table is created under the name derived from the
      // target.
      TempTableHelper.createTable(this, tempTable, targetCols, null, null, queryOptions);
    } catch (Exception e) {
      throw ErrorMessages.createException(getProductName(), "Failed to create the temp table '{0}'. Error message: [{1}].",
        new Object[] { tempTable == null ? "" : tempTable.fullName(), StringUtils.describe(e) });
    }
    return tempTable;
  }
  
  @Override
  public void applyChanges(TableName sourceTable, TableName targetTable, QueryOptions options) throws Exception
  {
    // The merge runs first, so it only closes rows already in the target; the insert then appends
    // all temp rows.
    String sql = buildMergeSql(targetTable, sourceTable, options.keyColumns);
    ExecuteRequest request = new ExecuteRequest(new SqlStatement(sql, null, StatementType.UNKNOWN), 1);
    execute(request, null, 0);
    
    String insert_sql = buildInsertSelect(targetTable, sourceTable);
    ExecuteRequest insert_request = new ExecuteRequest(new SqlStatement(insert_sql, null, StatementType.UNKNOWN), 1);
    execute(insert_request, null, 0);
  }
  
  // closes the active rows of the target that match a row of the temp table
  private String buildMergeSql(TableName targetName, TableName tempName, String[] keyColumns)
    throws Exception
  {
    // keyColumns must be non-empty, since only the first key writes " ON (". With key Id the
    // statement reads MERGE INTO t AS D USING tmp AS S ON (D.Id=S.Id AND D.active flag = true)
    // WHEN MATCHED THEN UPDATE SET active flag=false, and the end column takes S's start column.
    String targetTable = qualifyName(tableName(targetName, dialect));
    String sourceAlias = "S";
    String tempTable = qualifyName(tableName(tempName, dialect));
    String destAlias = "D";
    StringBuilder sql = new StringBuilder();
    
    sql.append("MERGE INTO ").append(targetTable).append(" AS ").append(destAlias)
      .append(" USING ").append(tempTable).append(" AS ").append(sourceAlias);
    
    for (int i = 0; i < keyColumns.length; i++) {
      if (i == 0) {
        sql.append(" ON ").append("(");
      } else {
        sql.append(" AND ");
      }
      sql.append(destAlias).append(".").append(quoteIdentifier(keyColumns[i])).append("=").append(sourceAlias)
        .append(".").append(quoteIdentifier(keyColumns[i]));
    }
    
    sql.append(" AND ").append(destAlias).append(".[_cdatasync_active] = true)")
      .append(" WHEN MATCHED THEN").append(" UPDATE SET ").append(destAlias).append(".")
      .append(quoteIdentifier("_cdatasync_active")).append("=false, ").append(destAlias).append(".")
      .append(quoteIdentifier("_cdatasync_end")).append("=").append(sourceAlias).append(".")
      .append(quoteIdentifier("_cdatasync_start"));
    
    return sql.toString();
  }
  
  private String buildInsertSelect(TableName targetTable, TableName sourceTable)
    throws Exception
  {
    // Columns are read from the target and selected by the same names from the source, so the
    // source needs every target column; both table names are used bare, without catalog or schema.
    ColumnInfo[] sourceCols = getColumns(targetTable
      .catalog(), targetTable.schema(), targetTable.name(), null);
    
    StringBuilder sql = new StringBuilder();
    sql.append("INSERT INTO ").append(targetTable.name());
    
    sql.append(" SELECT ");
    for (int i = 0; i < sourceCols.length; i++) {
      if (i != 0) {
        sql.append(", ");
      }
      sql.append(quoteIdentifier(sourceCols[i].getName()));
    }
    
    sql.append(" FROM ").append(sourceTable.name());
    
    return sql.toString();
  }
  
  @Override
  public TableName createDeleteTempTable(TableName targetTable, String targetTableName, ArrayList<String> keyColumns) throws Exception
  {
    // The delete table shares the target's catalog and schema and is named t_temp_delete_ plus the
    // flattened target name.
    String deleteTempTableName = "t_temp_delete_" + flattenTableName(targetTable.catalog(), targetTable.schema(), targetTable
      .name());
    TableName deleteTempTable = new TableName(targetTable.catalog(), targetTable.schema(), deleteTempTableName);
    
    prepareTempTable(deleteTempTable, true);
    
    // The table gets a column named by targetTableName and one per key column.
    addColumn(deleteTempTable, targetTableName, null, false);
    for (String key : keyColumns) addColumn(deleteTempTable, key, null, false);
    
    return deleteTempTable;
  }
  
  @Override
  public String buildMergeStatement(TableName targetTable, String targetTableName, String deleteTempTableName, ArrayList<String> keyColumns) throws Exception
  {
    StringBuilder on = new StringBuilder();
    
    // keyColumns must be non-empty; names are joined unquoted, e.g. A and B give D.A = S.A AND D.B
    // = S.B.
    for (int i = 0; i < keyColumns.size(); i++) {
      String colName = keyColumns.get(i);
      if (i > 0) {
        on.append(" AND ");
      }
      on.append("D.").append(colName).append(" = S.").append(colName);
    }
    
    // Sets the target column named by targetTableName to the dialect's true literal on every
    // matched row; deleteTempTableName is used as given.
    return 
    
      "MERGE INTO " + qualifyName(targetTable) + " AS D" + " USING " + deleteTempTableName + " AS S" + " ON " + on + " WHEN MATCHED THEN" + " UPDATE SET " + targetTableName + " = " + toSqlLiteral(Boolean.valueOf(true), Types.BOOLEAN, 0);
  }
}
