/*
 * Tests the SQL-building and statement-handling classes by building small inputs and comparing
 * exact SQL text, parameter lists, flags or error messages. FilterQuery is exercised through the
 * query and params helpers, which turn before and after column pairs into a parameterised
 * statement and print its parameters in binding order. The dialect, driver, UPSERT and visitor
 * tests each build their own objects, so only the in-memory H2 database and the freshly bound
 * local port touch anything outside the test. The last tests check that a validation status can
 * only drop and what the AddColumnOperation getters return.
 */
package VelneRia;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * Statements, the SQL Server dialect and driver, UPSERT checks, query resolution and validation.
 */
public class StatementsTest
{
    /**
     * Builds a FilterQuery on table RM00101. The before pairs become WHERE conditions and the
     * after pairs become SET or INSERT columns, all typed "string".
     */
    private static FilterQuery query(String[][] before, String[][] after)
    {
        FilterQuery q = new FilterQuery();
        q.company = "RM00101";
        for (String[] b : before) q.beforeConditions.add(new ColumnValue(b[0], b[1], "string"));
        for (String[] a : after) q.afterConditions.add(new ColumnValue(a[0], a[1], "string"));
        return q;
    }

    /**
     * Joins the bound parameters as name=value; in binding order, so a test can check both the
     * numbering and the unquoted values in one string.
     */
    private static String params(FilterQuery q)
    {
        StringBuilder sb = new StringBuilder();
        for (ColumnValue v : q.parameters) sb.append(v.name).append('=').append(v.value).append(';');
        return sb.toString();
    }

    @Test
    public void filterQueryBuildsParameterisedUpdate() throws Exception
    {
        FilterQuery q = query(new String[][] { { "CUSTNMBR", "\"AARON\"" } },
            new String[][] { { "CUSTNAME", "\"Aaron Fitz\"" } });
        // SET parameters are numbered before WHERE parameters, so the new name gets @_0 and the
        // key gets @_1. The surrounding double quotes are stripped from both values, as the params
        // string shows.
        assertEquals("UPDATE [RM00101] SET [CUSTNAME] = @_0 WHERE [CUSTNMBR] = @_1", q.build());
        assertEquals("_0=Aaron Fitz;_1=AARON;", params(q));
    }

    @Test
    public void filterQueryUpdateSkipsUnchangedColumns() throws Exception
    {
        FilterQuery q = query(new String[][] { { "Id", "1" }, { "Name", "a" } },
            new String[][] { { "Name", "a" }, { "City", "\"\"" } });
        // Name holds "a" both before and after, so it is left out of SET but still kept as a WHERE
        // condition. Numbering then runs City @_0, Id @_1, Name @_2.
        assertEquals("UPDATE [RM00101] SET [City] = @_0 WHERE [Id] = @_1 AND [Name] = @_2", q.build());
        // a quoted empty string becomes the empty string
        assertEquals("_0=;_1=1;_2=a;", params(q));
    }

    @Test
    public void filterQueryInsertUpsertAndDelete() throws Exception
    {
        // With no before conditions the query becomes an INSERT that lists the after columns in
        // their given order.
        FilterQuery insert = query(new String[0][], new String[][] { { "Name", "x" }, { "Code", "y" } });
        assertEquals("INSERT INTO [RM00101] ([Name], [Code]) VALUES (@_0, @_1)", insert.build());

        // With useUpsert set, both sides present give an UPSERT over the after columns only. The
        // before key Id does not appear in the SQL.
        FilterQuery upsert = query(new String[][] { { "Id", "1" } }, new String[][] { { "Name", "x" } });
        upsert.useUpsert = true;
        assertEquals("UPSERT INTO [RM00101] ([Name]) VALUES (@_0)", upsert.build());

        // With no after values the query becomes a DELETE over all before conditions joined by
        // AND. hasDatabase adds the database as a bracketed prefix to the table name.
        FilterQuery delete = query(new String[][] { { "Id", "1" }, { "Code", "2" } }, new String[0][]);
        delete.hasDatabase = true;
        delete.database = "GP";
        assertEquals("DELETE FROM [GP].[RM00101] WHERE [Id] = @_0 AND [Code] = @_1", delete.build());
    }

    @Test
    public void filterQueryNeedsBeforeOrAfter()
    {
        try {
            // Empty before and after lists give no statement to build, so build must throw with
            // the message checked below.
            query(new String[0][], new String[0][]).build();
            fail();
        } catch (Exception e) {
            assertEquals("Unable to execute command: either 'after' or 'before' must be present.", e.getMessage());
        }
    }

    /**
     * Makes a column definition with only its name, JDBC type code and primary-key flag set. The
     * tests set any other attributes afterwards.
     */
    private static ColumnDefinition column(String name, int type, boolean primaryKey)
    {
        ColumnDefinition c = new ColumnDefinition();
        c.name = name;
        c.type = type;
        c.primaryKey = primaryKey;
        return c;
    }

    @Test
    public void sqlServerDialectRenames() throws Exception
    {
        SqlServerDialect d = new SqlServerDialect();
        TableName old = new TableName("db", "dbo", "Old");
        // Every name part is wrapped in double quotes and the whole three-part name is repeated
        // after TO.
        assertEquals("RENAME TABLE \"db\".\"dbo\".\"Old\" TO \"db\".\"dbo\".\"New\"",
            d.renameTableSql(new RenameTableChange(old, new NewTableAlteration(new TableName("db", "dbo", "New")))));
        // A change that is not a RenameTableChange gives null rather than SQL, and the same holds
        // for renameColumnSql below.
        assertNull(d.renameTableSql(new SchemaChange(old)));

        RenameColumnChange rename = new RenameColumnChange(new ColumnSpec<ColumnType>("a", null),
            new ColumnSpec<ColumnType>("b\"c", null));
        // The embedded double quote in b"c is doubled inside the quoted name, and the fragment
        // starts with a space so it can follow other ALTER text.
        assertEquals(" RENAME \"a\" TO \"b\"\"c\"", d.renameColumnSql(rename));
        assertNull(d.renameColumnSql(new NewTableAlteration(old)));
    }

    @Test
    public void sqlServerDialectColumnsAndKeys() throws Exception
    {
        SqlServerDialect d = new SqlServerDialect();
        ColumnDefinition id = column("Id", Types.INTEGER, true);
        id.nullable = true;
        id.identity = "1,1";
        // The primary key wins over nullable = true and gives NOT NULL. The identity value "1,1"
        // comes out as the bare IDENTITY keyword.
        assertEquals("\"Id\" INT NOT NULL IDENTITY", d.columnDefinitionSql(id));
        ColumnDefinition name = column("Name", Types.VARCHAR, false);
        name.nullable = true;
        name.length = 30;
        name.unique = true;
        name.defaultValue = "'x'";
        // A nullable non-key column gets no NULL keyword. The length is put in parentheses after
        // the type, then UNIQUE, then the default value as given.
        assertEquals("\"Name\" VARCHAR(30) UNIQUE DEFAULT 'x'", d.columnDefinitionSql(name));

        ColumnDefinitions<ColumnDefinition> cols = new ColumnDefinitions<ColumnDefinition>();
        cols.add(id);
        cols.add(column("Code", Types.CHAR, true));
        cols.add(name);
        // Only the key columns Id and Code appear, in list order; Name is skipped.
        assertEquals("PRIMARY KEY(\"Id\", \"Code\")", d.primaryKeySql(cols));
        cols.remove(0);
        cols.remove(0);
        // After the two key columns are removed only Name is left, so no key clause is produced.
        assertNull(d.primaryKeySql(cols));
    }

    @Test
    public void sqlServerDialectEscapesStrings()
    {
        SqlServerDialect d = new SqlServerDialect();
        // The arguments are the value, the escape text and the quote character. The results show
        // an empty escape leaves the value as it is, while a null escape with a single-quote
        // character still doubles the double quote.
        assertEquals("a\"\"b", d.escapeString("a\"b", "\"", "\""));
        assertEquals("a\"b", d.escapeString("a\"b", "", "\""));
        assertEquals("a''b", d.escapeString("a'b", "'", "'"));
        assertEquals("a\"\"b", d.escapeString("a\"b", null, "'"));
        assertEquals("", d.escapeString("", "\"", "\""));
    }

    @Test
    public void jtdsDriverLoadsAndFailsWithoutServer() throws Exception
    {
        SqlServerJtdsDriver driver = new SqlServerJtdsDriver();
        driver.setDriverClass("x");
        // The driver class stays the jTDS class name even after setDriverClass("x").
        assertEquals("net.sourceforge.jtds.jdbc.Driver", driver.getDriverClass());
        int port;
        // Binding port 0 and closing the socket at once gives a local port that nothing is
        // listening on, so the connect below is expected to fail.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        String url = "jdbc:jtds:sqlserver://127.0.0.1:" + port + "/db";
        assertTrue(driver.acceptsURL(url));
        assertFalse(driver.acceptsURL("jdbc:mysql://127.0.0.1/db"));
        Properties p = new Properties();
        // The login timeout is passed as a connection property so the failing connect does not
        // wait long.
        p.setProperty("loginTimeout", "5");
        try {
            driver.connect(url, p);
            fail();
        } catch (SQLException e) {
            assertNotNull(e.getMessage());
        }
    }

    /**
     * Capabilities is set only when given. TableFeatures and BatchOperationMode are always set.
     */
    private static ProviderConnection provider(String capabilities, String features, String mode)
    {
        ProviderConnection p = new ProviderConnection();
        if (capabilities != null) p.set("Capabilities", capabilities);
        p.set("TableFeatures", features);
        p.set("BatchOperationMode", mode);
        return p;
    }

    /**
     * An UPSERT into Orders. With a null source there is no source definition at all, which the
     * tests use as the no-source case.
     */
    private static UpsertStatement upsert(QueryStatement source)
    {
        UpsertStatement s = new UpsertStatement(null);
        s.setTable(new TableReference("Orders"));
        if (source != null) s.setSource(new SourceDefinition(source));
        return s;
    }

    @Test
    public void upsertCommandRejectsUnsupportedSource() throws Exception
    {
        QueryStatement select = new QueryStatement("SELECT * FROM Src", new TableReference("Src"), null);
        try {
            // With the check on, no capabilities and a SELECT as source, execute throws
            // CryptoException with the message below.
            new UpsertCommand().execute(provider(null, "", "Auto"), upsert(select), true);
            fail();
        } catch (CryptoException e) {
            assertEquals("The provider does not allow the \"UPSERT\" operation.", e.getMessage());
        }
        // the check is off, the provider has capability 8, or there is no source: accepted
        assertNotNull(new UpsertCommand().execute(provider(null, "", "Auto"), upsert(select), false));
        assertNotNull(new UpsertCommand().execute(provider("3,8", "", "Auto"), upsert(select), true));
        assertNotNull(new UpsertCommand().execute(provider(null, "", "Auto"), upsert(null), true));
    }

    @Test
    public void upsertCommandDecidesBulkMode() throws Exception
    {
        UpsertCommand c = new UpsertCommand();
        // The feature list is matched regardless of letter case and spaces after commas. With both
        // bulk features and mode Auto, bulk mode is on and there is no source query.
        c.execute(provider(null, "BULK_INSERT, bulk_upsert", "Auto"), upsert(null), true);
        assertTrue(c.bulkMode);
        assertFalse(c.hasSourceQuery());
        // The same command is reused, and each execute sets bulkMode again. Mode general turns it
        // off even with both features.
        c.execute(provider(null, "BULK_INSERT,BULK_UPSERT", "general"), upsert(null), true);
        assertFalse(c.bulkMode);
        // BULK_INSERT alone is not enough for bulk mode.
        c.execute(provider(null, "BULK_INSERT", "Auto"), upsert(null), true);
        assertFalse(c.bulkMode);
        c.execute(provider(null, "", "Auto"), upsert(new QueryStatement("SELECT 1", new TableReference("T"), null)), false);
        assertTrue(c.hasSourceQuery());
    }

    @Test
    public void queryExecutionVisitorResolvesSchemasAndCollectsErrors() throws Exception
    {
        // H2 runs in SQL Server mode so the bracketed names parse, and case-insensitive
        // identifiers let "id" match the column Id.
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:h2:mem:visitor;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE")) {
            c.createStatement().execute("CREATE TABLE [Orders] ([Id] INT, [Name] VARCHAR(20))");
            QueryStatement orders = new QueryStatement("SELECT [Id] FROM Orders", new TableReference("Orders"),
                new FilterClause(null, Arrays.asList(new SelectColumn("id", null)), 0));
            // Four statements: a missing table, a valid query, a DELETE without a source and a
            // query naming the missing column Nope. The errors list must end up holding exactly
            // the two failures, in statement order.
            List<SqlStatement> statements = Arrays.<SqlStatement>asList(
                new QueryStatement("SELECT * FROM NoSuchTable", new TableReference("NoSuchTable"), null),
                orders, new DeleteStatement(null),
                new QueryStatement("SELECT [Id], [Nope] FROM Orders", new TableReference("Orders"),
                    new FilterClause(null, Arrays.asList(new SelectColumn("Id", null), new SelectColumn("Nope", null)), 0)));
            List<Exception> errors = new ArrayList<Exception>();
            // run adds errors to the list instead of throwing, which is why the asserts below
            // check the list after the call.
            new QueryExecutionVisitor(new SourceDefinition(c),
                new QueryForm(statements, Collections.<String, Object>emptyMap()), errors).run();
            assertEquals(2, errors.size());
            assertEquals(ErrorMessages.format("The table '{0}' cannot be found.", "NoSuchTable"), errors.get(0).getMessage());
            assertEquals(ErrorMessages.format("The column '{0}' cannot be found in table '{1}'.", "Nope", "Orders"),
                errors.get(1).getMessage());
            // the resolved schema reaches an UPSERT whose source is the query
            UpsertCommand upsert = new UpsertCommand();
            upsert.execute(provider(null, "", "Auto"), upsert(orders), false);
            // The source schema is read from the same orders statement that the visitor processed.
            // It has one column, named Id as in the table rather than id as written in the query.
            ColumnList columns = ((SchemaDefinition) upsert.getSourceSchema()).getColumns();
            assertEquals(1, columns.size());
            assertEquals("Id", ((MappedColumn) columns.getColumn(0)).getName());
        }
    }

    @Test
    public void validationStatusOnlyMovesDown()
    {
        // The status can only fall. Complete to Partial is kept, Partial back to Complete is
        // ignored, and once None is set a later Partial has no effect.
        ValidationResult r = new ValidationResult(ValidationStatus.Complete);
        r.setStatus(ValidationStatus.Partial);
        assertEquals(ValidationStatus.Partial, r.getStatus());
        r.setStatus(ValidationStatus.Complete);
        assertEquals(ValidationStatus.Partial, r.getStatus());
        r.setStatus(ValidationStatus.None);
        r.setStatus(ValidationStatus.Partial);
        assertEquals(ValidationStatus.None, r.getStatus());
    }

    @Test
    public void addColumnOperationSwapsFlags()
    {
        ColumnSpec<ColumnType> col = new ColumnSpec<ColumnType>("Notes", new ColumnType(Types.VARCHAR, 50, 0, 50));
        // The two constructor flags true, false come back as isIfNotExists true and isDialectOnly
        // false.
        AddColumnOperation op = new AddColumnOperation(col, true, false);
        assertEquals(OperationType.ADD_COLUMN, op.getOperation());
        assertSame(col, op.getColumn());
        assertTrue(op.isIfNotExists());
        assertFalse(op.isDialectOnly());
    }
}
