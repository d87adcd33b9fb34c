/*
 * Drives GoogleBigQueryConnection against an in-memory H2 database, while a second plain JDBC
 * connection, check, to the same URL prepares tables and reads results back. Each test gets its
 * own database name from the static counter, opened in open and closed in close. sql runs setup
 * statements on check, and rows flattens a query result into a string the assertions compare. The
 * cases cover URL recognition, table and temp-table creation, history-mode change application and
 * delete marking.
 */
package VelneRia;

import static org.junit.Assert.*;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The BigQuery sync connection, its statements run on an in-memory H2 database.
 */
public class BigQueryConnectionTest
{
    /**
     * Incremented before each test so every test opens a fresh database, e.g. bigQuery1, then
     * bigQuery2.
     */
    private static int counter;
    private String url;
    private java.sql.Connection check;
    private GoogleBigQueryConnection bq;

    @Before
    public void open() throws Exception
    {
        // MODE=MSSQLServer lets H2 accept the bracket-quoted names used throughout, and
        // DATABASE_TO_UPPER=FALSE keeps names in the case written, which the INFORMATION_SCHEMA
        // queries match exactly, e.g. 'Orders'.
        url = "jdbc:h2:mem:bigQuery" + (++counter) + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
        // Besides checking results, this connection keeps the in-memory database alive, since H2
        // drops such a database when its last connection closes.
        check = DriverManager.getConnection(url);
        // The connection under test takes its JDBC URL from the owner's url property, so both
        // connections share one database.
        ProviderConnection owner = new ProviderConnection();
        owner.set("url", url);
        bq = new GoogleBigQueryConnection(owner);
        bq.connect();
    }

    @After
    public void close() throws Exception
    {
        // Closes the connection bq opened in connect.
        bq.connection.close();
        check.close();
    }

    /**
     * Runs the statements in order on check, outside the connection under test.
     */
    private void sql(String... statements) throws Exception
    {
        try (Statement s = check.createStatement()) {
            for (String q : statements) s.execute(q);
        }
    }

    /**
     * Returns each row as comma-separated column strings ending in ';'; a SQL NULL is appended as
     * the text "null", e.g. "20,null,null;".
     */
    private String rows(String query) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        try (Statement s = check.createStatement(); ResultSet rs = s.executeQuery(query)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                for (int i = 1; i <= n; i++) sb.append(i > 1 ? "," : "").append(rs.getString(i));
                sb.append(';');
            }
        }
        return sb.toString();
    }

    /**
     * Key and data columns plus the sync bookkeeping columns that the history-mode cases read: an
     * active flag, start and end markers and a deleted flag.
     */
    private static final String HISTORY = "[Id] INT, [Name] VARCHAR(20), [_cdatasync_active] BOOLEAN, "
        + "[_cdatasync_start] INT, [_cdatasync_end] INT, [_cdatasync_deleted] BOOLEAN";

    @Test
    public void recognisesUrlFlagsAndReservedWords()
    {
        assertTrue(GoogleBigQueryConnection.isGoogleBigQueryUrl("jdbc:googlebigquery:ProjectId=p1;"));
        assertFalse(GoogleBigQueryConnection.isGoogleBigQueryUrl("jdbc:mysql://h/db"));
        // A null URL yields false rather than an exception.
        assertFalse(GoogleBigQueryConnection.isGoogleBigQueryUrl(null));
        assertEquals("GoogleBigQuery", bq.getProductName());
        assertTrue(bq.options.reportWarnings && bq.options.enableFilters && bq.options.useSubqueries);
        assertTrue(bq.identifierRules.isReserved("_partition"));
        assertFalse(bq.identifierRules.isReserved("Orders"));
    }

    @Test
    public void createsDestinationTableFromSource() throws Exception
    {
        // Replacing "bigQuery" gives a separate in-memory database, e.g. source1 beside bigQuery1,
        // that holds only the source table.
        try (java.sql.Connection source = DriverManager.getConnection(url.replace("bigQuery", "source"))) {
            source.createStatement().execute("CREATE TABLE [Orders] ([Id] INT NOT NULL, [Name] VARCHAR(20), [Amt] DECIMAL(10,2))");
            QueryOptions options = new QueryOptions();
            // The table is built from the source definition in the database under test; batchSize
            // in the options stays 0.
            bq.createTable(source, new TableName(null, null, "Orders"), options);
            assertEquals(0, options.batchSize);
        }
        // Inserting through check shows the table exists in the database under test with all three
        // columns.
        sql("INSERT INTO [Orders] VALUES (1, 'a', 12.34)");
        assertEquals("1,a,12.34;", rows("SELECT * FROM [Orders]"));
        // the source's sizes are kept
        assertEquals("20,null,null;null,10,2;", rows("SELECT CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, NUMERIC_SCALE "
            + "FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'Orders' AND COLUMN_NAME <> 'Id' ORDER BY ORDINAL_POSITION"));
        try {
            sql("INSERT INTO [Orders] VALUES (NULL, 'b')");
            fail();
        } catch (java.sql.SQLException expected) {
            // Id kept NOT NULL
        }
    }

    @Test
    public void createsTempTableFromWritableColumns() throws Exception
    {
        // Orders has an identity column, and an Orders_tmp with an unrelated column already
        // exists.
        sql("CREATE TABLE [Orders] ([Seq] INT IDENTITY, [Id] INT, [Name] VARCHAR(20))",
            "CREATE TABLE [Orders_tmp] ([Old] INT)");
        // The temp name is the target name plus _tmp; the existing table is replaced and only Id
        // and Name are copied, leaving out the identity column Seq.
        TableName temp = bq.createTempTable(new TableName(null, null, "Orders"), new TableName(null, null, "Orders"), true,
            new QueryOptions());
        assertEquals("Orders_tmp", temp.fullName());
        assertEquals("Id;Name;", rows("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS "
            + "WHERE TABLE_NAME = 'Orders_tmp' ORDER BY ORDINAL_POSITION").replace(",", ""));
    }

    @Test
    public void tempTablesReadTheDefaultSchemaAndOverwriteQualifiedOnes() throws Exception
    {
        // Two tables named Orders with different columns: one in the default schema, one in ds
        // with an extra column.
        sql("CREATE SCHEMA [ds]", "CREATE SCHEMA [ds_tmp]", "CREATE TABLE [Orders] ([Id] INT, [Name] VARCHAR(20))",
            "CREATE TABLE [ds].[Orders] ([Id] INT, [Name] VARCHAR(20), [Extra] INT)");
        TableName orders = new TableName(null, null, "Orders");
        // An unqualified name reads the default schema, PUBLIC in H2, so this temp table gets only
        // Id and Name.
        bq.createTempTable(orders, orders, false, new QueryOptions());
        TableName qualified = new TableName(null, "ds", "Orders");
        // A qualified name puts the temp table in the schema name plus _tmp; running it twice
        // still leaves one set of columns, so the second call replaces the first.
        bq.createTempTable(qualified, qualified, true, new QueryOptions());
        bq.createTempTable(qualified, qualified, true, new QueryOptions());
        assertEquals("ds_tmp,Id;ds_tmp,Name;ds_tmp,Extra;PUBLIC,Id;PUBLIC,Name;", rows("SELECT TABLE_SCHEMA, COLUMN_NAME "
            + "FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'Orders_tmp' ORDER BY TABLE_SCHEMA, ORDINAL_POSITION"));
    }

    @Test
    public void tempTableErrors() throws Exception
    {
        try {
            // With no source table name, the error still names the temp table Orders_tmp built
            // from the target.
            bq.createTempTable(null, new TableName(null, null, "Orders"), false, new QueryOptions());
            fail();
        } catch (CryptoException e) {
            assertEquals("Failed to create the temp table 'Orders_tmp'. Error message: "
                + "[Lack of the original table name or temp table name.].", e.getMessage());
        }
        try {
            // A source table that does not exist yields no column information.
            bq.createTempTable(new TableName(null, null, "Missing"), new TableName(null, null, "Orders"), false,
                new QueryOptions());
            fail();
        } catch (CryptoException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("[Lack of the column information.]."));
        }
    }

    @Test
    public void appliesStagedRowsInHistoryMode() throws Exception
    {
        // The target holds an active row 'a' and an inactive older row for Id 1 and an active row
        // for Id 2; staging holds a newer row for Id 1 and a new Id 3.
        sql("CREATE TABLE [Orders] (" + HISTORY + ")", "CREATE TABLE [Orders_tmp] (" + HISTORY + ")",
            "INSERT INTO [Orders] VALUES (1, 'a', true, 10, NULL, false), (2, 'b', true, 10, NULL, false), "
                + "(1, 'old', false, 1, 10, false)",
            "INSERT INTO [Orders_tmp] VALUES (1, 'a2', true, 20, NULL, false), (3, 'c', true, 20, NULL, false)");
        QueryOptions options = new QueryOptions();
        options.keyColumns = new String[] { "Id" };
        bq.applyChanges(new TableName(null, null, "Orders_tmp"), new TableName(null, null, "Orders"), options);
        // Worked out: the active Id 1 row 'a' is closed with active false and end 20, the staged
        // row's start; 'a2' and 'c' are added as active with no end; Id 2 and the already closed
        // 'old' row stay as they were.
        assertEquals("1,old,FALSE,1,10;1,a,FALSE,10,20;1,a2,TRUE,20,null;2,b,TRUE,10,null;3,c,TRUE,20,null;",
            rows("SELECT [Id], [Name], [_cdatasync_active], [_cdatasync_start], [_cdatasync_end] FROM [Orders] "
                + "ORDER BY [Id], [_cdatasync_start]"));
    }

    @Test
    public void marksDeletedRows() throws Exception
    {
        sql("CREATE TABLE [Orders] (" + HISTORY + ")",
            "INSERT INTO [Orders] VALUES (1, 'a', true, 10, NULL, false), (2, 'b', true, 10, NULL, false)");
        ArrayList<String> keys = new ArrayList<String>(Arrays.asList("Id"));
        TableName target = new TableName(null, null, "Orders");
        // The delete table is named t_temp_delete_ plus the table name and holds the key columns.
        TableName del = bq.createDeleteTempTable(target, "_cdatasync_deleted", keys);
        assertEquals("t_temp_delete_Orders", del.name());
        // The key is inserted as text; the merge then compares D.Id = S.Id.
        sql("INSERT INTO [t_temp_delete_Orders] ([Id]) VALUES ('2')");
        // The statement sets the flag column true on each target row whose keys match a row of the
        // delete table and leaves the others untouched.
        String merge = bq.buildMergeStatement(target, "_cdatasync_deleted", del.name(), keys);
        assertEquals("MERGE INTO [Orders] AS D USING t_temp_delete_Orders AS S ON D.Id = S.Id "
            + "WHEN MATCHED THEN UPDATE SET _cdatasync_deleted = true", merge);
        // Run through the connection under test, it marks only Id 2.
        bq.execute(new ExecuteRequest(new SqlStatement(merge, null, StatementType.UNKNOWN), 1), null, 0);
        assertEquals("1,FALSE;2,TRUE;", rows("SELECT [Id], [_cdatasync_deleted] FROM [Orders] ORDER BY [Id]"));
        // a second run starts from an empty delete table
        bq.createDeleteTempTable(target, "_cdatasync_deleted", keys);
        assertEquals("", rows("SELECT * FROM [t_temp_delete_Orders]"));
    }
}
