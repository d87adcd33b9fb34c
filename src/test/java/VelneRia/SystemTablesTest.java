/*
 * Tests the system-table base class and the helpers around it: building column metadata, mapping
 * SQL types, reading pushed-down values out of WHERE trees, parsing reference-column settings and
 * deciding which metadata errors to swallow. Further tests cover a cursor that lists the tables
 * and views of each schema and a cursor that tracks the highest key value as rows pass. They also
 * cover the resolver that matches column references against result columns and builds schema
 * definitions, and an HTML formatter for query contexts. The static helpers at the top build
 * columns, rows and filter expressions, so each test can spell out its WHERE tree inline.
 */
package VelneRia;

import static org.junit.Assert.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * System tables, filter push-down, the table list, key tracking and the HTML formatter.
 */
public class SystemTablesTest {

    /**
     * A minimal concrete table named SysTables whose row reader returns null, so the inherited
     * helpers can be called directly.
     */
    static class SysTables extends AbstractTable {
        SysTables() {
            super("SysTables");
        }

        public List<QueryContext> readRows(MetadataContext context, FilterClause filter, ParameterCollection params) {
            return null;
        }
    }

    static ColumnInfo col(String table, String name, String columnName, int type) {
        // Only the table, names and type are set: the table argument fills two slots, and every
        // size, flag and extra is zero, false or null; note that columnName comes before name in
        // the constructor.
        return new ColumnInfo(0, null, null, table, table, columnName, name, type, 0, 0, 0, 0,
                false, false, false, false, false, false, false, null, null, null);
    }

    static QueryContext row(String... nameValues) {
        QueryContext r = new DefaultQueryContext();
        // The arguments are read as name, value pairs and must come in an even count.
        for (int i = 0; i < nameValues.length; i += 2) {
            r.set(nameValues[i], nameValues[i + 1]);
        }
        return r;
    }

    static SqlExpression str(String s) {
        return new ConstantExpression(ValueType.STRING, s);
    }

    static SqlExpression cmp(String col, ComparisonOperator op, SqlExpression value) {
        return new ComparisonExpression(new ColumnExpression(col), op, value);
    }

    static SqlExpression eq(String col, SqlExpression value) {
        return cmp(col, ComparisonOperator.EQUAL, value);
    }

    static FilterClause where(SqlExpression criteria, SelectColumn... cols) {
        // Select columns are copied into a new ArrayList so the clause gets its own list.
        return new FilterClause(criteria, new ArrayList<SelectColumn>(Arrays.asList(cols)), 0);
    }

    static SqlExpression and(SqlExpression l, SqlExpression r) {
        return new LogicalExpression(l, LogicalOperator.And, r);
    }

    static SqlExpression or(SqlExpression l, SqlExpression r) {
        return new LogicalExpression(l, LogicalOperator.Or, r);
    }

    // Every table and view of every schema as TABLES rows.
    @Test
    public void tableListGivesTablesAndViewsAndLogsFailedTableListing() throws Exception {
        Database db = new Database() {
            public ObjectDefinition[] getTables(String catalog, String schema, String name) {
                // Each schema lists one table here.
                return new ObjectDefinition[] {new ObjectDefinition(row("tablename", "Customers"))};
            }

            public ObjectDefinition[] getViews(String catalog, String schema, String name) {
                return new ObjectDefinition[] {new ObjectDefinition(row("tablename", "CustView"))};
            }
        };
        Database broken = new Database() {
            public ObjectDefinition[] getTables(String catalog, String schema, String name) throws Exception {
                // Table listing fails for this schema while its view listing still works.
                throw new Exception("no tables");
            }

            public ObjectDefinition[] getViews(String catalog, String schema, String name) {
                return new ObjectDefinition[] {new ObjectDefinition(row("tablename", "V2"))};
            }
        };
        List<String> logged = new ArrayList<String>();
        // Records each event as level, category and pattern text, so the swallowed failure can be
        // checked.
        EventLog log = (level, cat, pattern, args) -> logged.add(level + " " + cat + " " + pattern);
        ColumnMeta[] cols = {col("TABLES", "TABLE_SCHEMA", "TABLE_SCHEMA", Types.VARCHAR),
                col("TABLES", "TABLE_NAME", "TABLE_NAME", Types.VARCHAR),
                col("TABLES", "TABLE_TYPE", "TABLE_TYPE", Types.VARCHAR),
                col("TABLES", "ENGINE", "ENGINE", Types.VARCHAR),
                col("TABLES", "CREATE_TIME", "CREATE_TIME", Types.VARCHAR)};
        // Two schemas in order: dbo with one table and one view, then bad, whose table listing
        // throws.
        CatalogQuery cq = new CatalogQuery(Arrays.asList(new SchemaEntry("dbo", db), new SchemaEntry("bad", broken)),
                new EvaluationContext(), log, "Meta");

        RowCursor c = new TableListCursor(cq, cols).openCursor();
        // Three rows: the table and view of dbo and the view of bad; the failed table listing of
        // bad does not stop the listing.
        assertEquals(3, c.getRowCount());
        assertTrue(c.next());
        // A table row carries the schema, its name, type BASE TABLE, a fixed engine value and a
        // null creation time.
        assertEquals(Arrays.asList("dbo", "Customers", "BASE TABLE", "InnoDB", null),
                Arrays.asList(c.getValue(0), c.getValue(1), c.getValue(2), c.getValue(3), c.getValue(4)));
        assertTrue(c.next());
        assertEquals("CustView", c.getValue(1));
        // Views report type VIEW.
        assertEquals("VIEW", c.getValue(2));
        assertTrue(c.next());
        assertEquals("V2", c.getValue(1));
        assertFalse(c.next());
        // The failure is logged once at level 0 under the category Meta given to CatalogQuery,
        // with the exception message as its text.
        assertEquals(Arrays.asList("0 Meta no tables"), logged);
    }

    // High-water mark of a key column, text keys and the hidden key column.
    static RowCursor people(String... ids) {
        // Row i pairs ids[i] with the i-th fixed name, timestamp and birth date, so at most three
        // ids can be passed; the second row has no birth date.
        ColumnMeta[] cols = {col("P", "Id", "Id", Types.INTEGER), col("P", "Name", "Name", Types.VARCHAR),
                col("P", "Modified", "Modified", Types.TIMESTAMP), col("P", "Born", "Born", Types.DATE)};
        String[] names = {"Alice", "Bob", "Carol"};
        String[] times = {"2024-01-01 10:00:00", "2024-03-05 08:00:00", "2024-02-01 00:00:00"};
        String[] dates = {"1990-05-01", null, "1991-01-02"};
        List<QueryContext> rows = new ArrayList<QueryContext>();
        for (int i = 0; i < ids.length; i++) {
            rows.add(row("Id", ids[i], "Name", names[i], "Modified", times[i], "Born", dates[i]));
        }
        return new ListCursor(new EvaluationContext(), rows, cols);
    }

    static Object maxOf(RowCursor source, String key, boolean textKey) throws Exception {
        // Drains a keyed cursor over source and returns the highest key seen; false keeps the key
        // column visible.
        SyncTable t = new SyncTable();
        t.keyColumn = key;
        t.textKey = textKey;
        KeyedRowCursor c = new KeyedRowCursor(source, t, false);
        while (c.next()) {
        }
        return c.getMax();
    }

    @Test
    public void keyedCursorTracksHighestTimestamp() throws Exception {
        // Timestamps compare as times, not by row order: the second row's is the latest.
        DateTimeValue max = (DateTimeValue) maxOf(people("1", "2", "3"), "Modified", false);
        assertEquals("2024-03-05 08:00:00", max.format("yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void keyedCursorComparesEachKeyKind() throws Exception {
        // Born compares as dates and skips the second row's null; the third row's date is the
        // later one.
        assertEquals(0, ((DateValue) maxOf(people("1", "2", "3"), "Born", false))
                .compareTo(new DateValue(1991, 1, 2)));
        // An integer key comes back as an Integer, and the null id of the third row is skipped,
        // leaving 3.
        assertEquals(3, maxOf(people("2", "3", null), "Id", false));
        // Numeric strings compare as numbers, hex strings as text of equal length.
        assertEquals("10", maxOf(people("9", "10", "3"), "Id", true));
        assertEquals("0x1F", maxOf(people("0x0A", "0x1F", "0x10"), "Id", true));
        assertEquals("0x0A", maxOf(people("0x0A", "0x100", "5"), "Id", true));
        // Colon-separated log positions compare by file number, then by offset as a number: 2:120
        // beats 2:4 and 1:999.
        assertEquals("mysql_cdc:bin.2:120",
                maxOf(people("mysql_cdc:bin.2:4", "mysql_cdc:bin.2:120", "mysql_cdc:bin.1:999"), "Id", true));
        // A key column the rows do not have yields null.
        assertNull(maxOf(people("1"), "Missing", false));
    }

    @Test
    public void keyedCursorBuildsTextKeyOfLastRow() throws Exception {
        SyncTable t = new SyncTable();
        t.keyColumn = "Id";
        // getMax still follows keyColumn Id, while the text key is built from the key columns of
        // the last row read.
        t.keyColumns = new String[] {"Id", "Name"};
        t.textKey = true;
        KeyedRowCursor c = new KeyedRowCursor(people("1", "2", "3"), t, false);
        while (c.next()) {
        }
        assertEquals("3", c.getMax());
        assertEquals("3,,Carol", c.getKeyString());
    }

    @Test
    public void keyedCursorHidesKeyColumn() throws Exception {
        SyncTable t = new SyncTable();
        t.keyColumn = "Name";
        // true hides the key column Name, so four columns become three and later indices shift
        // left: index 1 is Modified and the last is Born.
        KeyedRowCursor c = new KeyedRowCursor(people("1", "2"), t, true);
        assertTrue(c.next());
        assertEquals(3, c.getColumns().length);
        assertEquals("Modified", c.getColumns()[1].getName());
        // The column count agrees with the visible columns, not the source's four.
        assertEquals(c.getColumns().length, c.getColumnCount());
        assertEquals("1", c.getValue(0));
        assertEquals("2024-01-01 10:00:00", c.getValue(1));
        assertEquals("1990-05-01", c.getValue(c.getColumnCount() - 1));
    }

    // Reference columns from CustomizedSysTableOrViewColumns.
    @Test
    public void referenceColumnsFillCustomSlots() throws Exception {
        SysTables t = new SysTables();
        // Four slots: two fixed columns, and two left for reference columns starting at
        // columnOffset 2.
        t.columns = new ColumnMeta[4];
        t.columns[0] = t.createStringColumn(0, "Name", 128);
        t.columns[1] = t.createIntColumn(1, "Id");
        t.columnOffset = 2;
        // The setting is comma-separated Name=Target pairs; spaces around the parts are dropped
        // and only the first = splits, so Grp maps to Groups=X.
        t.references = t.parseReferences(new ConfigValue("Owner = Users, Grp=Groups=X"));
        // initialize fills the free slots from the parsed references in order.
        t.initialize();

        ColumnInfo owner = (ColumnInfo) t.columns[2];
        assertEquals("Owner", owner.getName());
        assertEquals("SysTables", owner.getTableName());
        assertEquals("ExampleVendor", owner.catalogName);
        assertEquals(Types.VARCHAR, owner.getType());
        // Reference columns are VARCHAR with length 255.
        assertEquals(255, owner.length);
        // columnIndex is keyed by lower-case name, so Grp is found as grp at index 3.
        assertEquals(3, t.columnIndex.get("grp"));

        Vector row = new Vector(Arrays.asList("n", 1, null, null));
        // The resolver maps each target name; here it adds a dbo. prefix, and the fixed columns
        // are left alone.
        t.applyReferenceValues(row, name -> "dbo." + name);
        assertEquals(Arrays.asList("n", 1, "dbo.Users", "dbo.Groups=X"), row);
        // With no resolver each raw target is written.
        t.applyReferenceValues(row, null);
        assertEquals(Arrays.asList("n", 1, "Users", "Groups=X"), row);
    }

    @Test
    public void referenceSettingErrors() throws Exception {
        SysTables t = new SysTables();
        // An empty setting gives no references.
        assertEquals(0, t.parseReferences(new ConfigValue("")).length);
        try {
            // A pair without = fails the whole setting with code ParseReference.
            t.parseReferences(new ConfigValue("Owner=Users, Grp"));
            fail();
        } catch (CryptoException e) {
            assertEquals("ParseReference", e.getCode());
            assertEquals("CustomizedSysTableOrViewColumns value is invalid.", e.getMessage());
        }
    }

    // Column metadata, type mapping, cartesian product, swallowed metadata errors.
    @Test
    public void systemColumnMetadata() {
        SysTables t = new SysTables();
        // An int column gets fixed catalog and schema names, the table name, size 4, precision 10
        // and scale 0.
        ColumnInfo id = (ColumnInfo) t.createIntColumn(1, "Id");
        assertEquals(Arrays.asList(1, "CData", "DynamicsGP", "SysTables", "Id", Types.INTEGER, 4, 10, 0),
                Arrays.asList(id.ordinal, id.catalogName, id.schemaName, id.getTableName(), id.getName(),
                        id.getType(), id.length, id.precision, id.scale));
        ColumnInfo ts = (ColumnInfo) t.createTimestampColumn(2, "At");
        // Timestamp columns have length 8, precision 0 and scale 7.
        assertEquals(Arrays.asList(Types.TIMESTAMP, 8, 0, 7), Arrays.asList(ts.getType(), ts.length, ts.precision, ts.scale));
        assertEquals("true", t.createPseudoColumn(3, "P", 10).getProperty("IsPseudoColumn"));
        assertEquals("true", t.createFlaggedBooleanColumn(3, "P", true).getProperty("ispseudocolumn"));
        // A plain boolean column has no pseudo-column property.
        assertNull(t.createBooleanColumn(4, "B").getProperty("IsPseudoColumn"));

        MetadataContext options = new MetadataContext();
        options.normalizeNames = true;
        t.setOptions(options);
        // With normalizeNames set, the space in Col Name becomes an underscore.
        assertEquals("Col_Name", t.createLongColumn(5, "Col Name").getName());
    }

    @Test
    public void sqlTypeMapping() {
        SysTables t = new SysTables();
        // Each pair is an input code and the expected java.sql.Types result; the assertion message
        // names the failing input.
        int[][] cases = {{16, Types.BIT}, {6, Types.REAL}, {2000, Types.VARCHAR}, {-2, Types.VARBINARY},
                {2004, Types.VARBINARY}, {66647, -11}, {93, Types.TIMESTAMP}, {7, Types.VARCHAR}};
        for (int[] c : cases) {
            assertEquals("type " + c[0], c[1], t.mapSqlType(c[0]));
        }
    }

    @Test
    public void cartesianProductTreatsEmptyAsNull() {
        // An empty dimension counts as one null value, so 2 x 1 x 3 = 6 tuples; the last dimension
        // varies fastest, so index 0 is a, null, x and index 5 is b, null, z.
        List<String[]> p = new SysTables().cartesianProduct(new String[] {"a", "b"}, new String[0],
                new String[] {"x", "y", "z"});
        assertEquals(6, p.size());
        assertArrayEquals(new String[] {"a", null, "x"}, p.get(0));
        assertArrayEquals(new String[] {"b", null, "z"}, p.get(5));
    }

    @Test
    public void metadataErrorsAreReportedOnlyWhenAsked() {
        SysTables t = new SysTables();
        List<String> logged = new ArrayList<String>();
        ConnectionInfo conn = new ConnectionInfo();
        conn.setLogger((level, cat, pattern, args) -> logged.add(level + " " + cat + " " + pattern));
        MetadataContext view = new MetadataContext(conn);
        Exception err = new Exception("lookup failed");

        // A SilentException is swallowed, and so is any other exception while
        // ReportMetadataExceptions is unset; nothing is logged.
        assertTrue(t.shouldIgnoreException(view, new SilentException("x", "quiet")));
        assertTrue(t.shouldIgnoreException(view, err));
        assertTrue(logged.isEmpty());
        // Once ReportMetadataExceptions is true, the plain exception is no longer swallowed and is
        // logged at level 1 under the METADATA category with its message.
        conn.set("ReportMetadataExceptions", "true");
        assertFalse(t.shouldIgnoreException(view, err));
        assertEquals(Arrays.asList("1 " + LogCategory.METADATA + " lookup failed"), logged);
    }

    // One value for a column, pushed down from an AND-only WHERE tree.
    @Test
    public void singleValuePushDown() throws Exception {
        SysTables t = new SysTables();
        ParameterCollection params = new ParameterCollection();
        params.add(new Parameter("@p1", "Orders"));
        SqlExpression users = eq("TableName", str("Users"));
        SqlExpression x = eq("X", new ConstantExpression(ValueType.NUMBER, 1));

        // Under AND the other column's test is passed over, and the equality on TableName gives
        // Users.
        assertEquals("Users", t.resolveValue(where(and(x, users)), "TableName", params));
        // Under OR no single value can be pushed down.
        assertNull(t.resolveValue(where(or(x, users)), "TableName", params));
        // A parameter reference is looked up in the collection, giving Orders.
        assertEquals("Orders", t.resolveValue(where(eq("TableName", new ParameterExpression("@p1"))), "TableName", params));
        // A NULL constant gives no value.
        assertNull(t.resolveValue(where(eq("TableName", new ConstantExpression(ValueType.NULL, null))), "TableName", params));
        // A select alias falls back to the column's own name.
        assertEquals("Users", t.resolveValue(where(users, new SelectColumn("TableName", "tn")), "tn", params));
    }

    @Test
    public void likePushDownKeepsLiteralPrefix() throws Exception {
        SysTables t = new SysTables();
        AbstractTable.ResolvedValue v = t.resolveValueWithFallback(
                where(cmp("TableName", ComparisonOperator.LIKE, str("Us\\_r%"))), "TableName", null);
        // value keeps the LIKE pattern as given, while fallback drops the trailing % and the
        // escape backslash, giving the literal prefix Us_r.
        assertEquals("Us\\_r%", v.value);
        assertEquals("Us_r", v.fallback);
        v = t.resolveValueWithFallback(where(eq("TableName", str("Users"))), "TableName", null);
        assertEquals("Users", v.value);
        // A plain equality has no fallback.
        assertNull(v.fallback);
    }

    @Test
    public void missingParameterIsError400() throws Exception {
        SysTables t = new SysTables();
        SqlExpression p1 = new ParameterExpression("@p1");
        FilterClause[] filters = {where(eq("TableName", p1)),
                where(cmp("TableName", ComparisonOperator.IN, new ValueList(str("A"), p1)))};
        // Cases 0, 1 and 2 call the single, IN and all-values lookups; each must fail with code
        // 400 and a message that names @p1.
        for (int i = 0; i < 3; i++) {
            try {
                if (i == 0) {
                    t.resolveValue(filters[0], "TableName", new ParameterCollection());
                } else if (i == 1) {
                    t.resolveInValues(filters[1], "TableName", new ParameterCollection());
                } else {
                    t.resolveAllValues(filters[0], "TableName", new ParameterCollection());
                }
                fail();
            } catch (CryptoException e) {
                assertEquals("400", e.getCode());
                assertEquals("Parameter @p1 was not found in the parameter collection.", e.getMessage());
            }
        }
    }

    // The list of values from IN and OR-of-equals.
    @Test
    public void valueListPushDown() throws Exception {
        SysTables t = new SysTables();
        SqlExpression in = cmp("TableName", ComparisonOperator.IN, new ValueList(str("B"), str("C")));
        SqlExpression a = eq("TableName", str("A"));
        assertArrayEquals(new String[] {"B", "C"}, t.resolveInValues(where(in), "TableName", null));
        // An OR of an equality and an IN merges into A, B, C in tree order.
        assertArrayEquals(new String[] {"A", "B", "C"}, t.resolveInValues(where(or(a, in)), "TableName", null));
        // If any OR branch tests another column, no list is pushed down.
        assertNull(t.resolveInValues(where(or(a, eq("X", str("B")))), "TableName", null));
        // Under AND the other column's test is passed over and only A remains.
        assertArrayEquals(new String[] {"A"}, t.resolveInValues(where(and(eq("X", str("B")), a)), "TableName", null));
        // The lower-case tablename still matches, so D joins A.
        assertArrayEquals(new String[] {"A", "D"},
                t.resolveAllValues(where(or(a, eq("tablename", str("D")))), "TableName", null));
    }

    // Column resolution and schema building.
    static ColumnInfo[] dfltColumns() {
        // The first column has name OrderId and column name Id, with internal table name dflt_int;
        // the second has no name of its own, only column name Name.
        ColumnInfo[] cols = {col("Dflt", "OrderId", "Id", Types.INTEGER), col("Dflt", null, "Name", Types.VARCHAR)};
        cols[0].attributes.put("InternalTableName", "dflt_int");
        return cols;
    }

    @Test
    public void resolvesColumnAgainstResultColumns() throws Exception {
        ColumnInfo[] cols = dfltColumns();
        TableSchemaResolver r = new TableSchemaResolver(cols);
        // Table and column match without regard to case: column name ID finds Id in table dflt.
        assertSame(cols[0], r.resolveColumn(new TableReference("dflt"), new ColumnRef(null, "x", "ID")));
        assertSame(cols[1], r.resolveColumn(new TableReference("DFLT_INT"), new MappedColumn(null, "name", "x")));
        assertSame(cols[1], r.resolveColumn(null, new ColumnRef(new TableReference("Dflt"), "Name", null)));
        // In strict mode the loose lookup that matched above finds nothing.
        r.setStrict(true);
        assertNull(r.resolveColumn(new TableReference("dflt"), new MappedColumn(null, "name", "x")));
        // A table that no column belongs to finds nothing.
        assertNull(r.resolveColumn(new TableReference("Other"), new ColumnRef(null, "Name", "Name")));
    }

    @Test
    public void resolvesColumnByTableAlias() throws Exception {
        ColumnInfo[] cols = {col("o", null, "Id", Types.INTEGER)};
        // An empty table name with alias o still matches columns whose table is o.
        TableReference ref = new TableReference("");
        ref.setAlias("o");
        assertSame(cols[0], new TableSchemaResolver(cols).resolveColumn(ref, new ColumnRef(null, "Id", "Id")));
    }

    @Test
    public void buildsColumnsFromSchemaRows() throws Exception {
        List<QueryContext> rows = Arrays.asList(row("ColumnName", "Id", "BaseColumnName", "OrderId"),
                row("ColumnName", "Name", "TableName", "Orders"));
        // Each schema row becomes one column: BaseColumnName gives the name and ColumnName the
        // column name, with ColumnName also standing in for a missing BaseColumnName; the row's
        // TableName overrides the default Dflt, and the ordinal is the row index.
        ColumnInfo[] cols = TableSchemaResolver.buildTables(null, "Dflt", rows);
        assertEquals("Orders", cols[0].getTableName());
        assertEquals("OrderId", cols[0].getName());
        assertEquals("Id", cols[0].getColumnName());
        assertEquals(Arrays.asList(1, "Orders", "Name"), Arrays.asList(cols[1].ordinal, cols[1].getTableName(), cols[1].getName()));
        // The first row alone has no TableName, so it takes the default Dflt.
        assertEquals("Dflt", TableSchemaResolver.buildTables(null, "Dflt", rows.subList(0, 1))[0].getTableName());
    }

    @Test
    public void buildsSelectLikeSchema() throws Exception {
        ColumnInfo[] cols = dfltColumns();
        cols[1].included = false;
        // With false every column is kept, so two, including the one marked not included.
        SchemaDefinition all = (SchemaDefinition) TableSchemaResolver.buildSchema(cols, new TableReference("Orders"), false, null);
        assertEquals("Orders", all.getFrom().getName());
        assertEquals(2, all.getColumns().size());
        assertEquals("OrderId", ((MappedColumn) all.getColumns().getColumn(0)).getName());
        // With true only the included column is kept.
        SchemaDefinition star = (SchemaDefinition) TableSchemaResolver.buildSchema(cols, new TableReference("Orders"), true, null);
        assertEquals(1, star.getColumns().size());

        cols[0].schemaName = "S";
        // Tables resolve to T_ plus the name, and only column Id resolves, named ID_ plus the
        // table.
        SchemaResolver sr = new SchemaResolver() {
            public TableReference resolveTable(String name) {
                return new TableReference("T_" + name);
            }

            public ColumnRef resolveColumn(String table, String column) {
                return "Id".equals(column) ? new ColumnRef(null, "ID_" + table, column) : null;
            }
        };
        ColumnGroup group = new ColumnGroup();
        group.add(cols[0]);
        // toSchema asks the resolver with the column's schema S, giving table T_S, name ID_S and
        // column name Id.
        MappedColumn m = (MappedColumn) TableSchemaResolver.toSchema(group, "Orders", false, sr).getDefinition().getColumns().getColumn(0);
        assertEquals(Arrays.asList("T_S", "ID_S", "Id"), Arrays.asList(m.getTableRef().getName(), m.getName(), m.getColumnName()));

        // A null array and an empty one both fail with code MetadataSchemaMgr.
        for (ColumnInfo[] empty : new ColumnInfo[][] {null, {}}) {
            try {
                TableSchemaResolver.buildSchema(empty, new TableReference("Orders"), false, null);
                fail();
            } catch (CryptoException e) {
                assertEquals("MetadataSchemaMgr", e.getCode());
                assertEquals("Unable to get schema.", e.getMessage());
            }
        }
    }

    // A context's values as a sorted, nested HTML table.
    @Test
    public void formatsContextAsEscapedHtmlTable() throws Exception {
        DefaultQueryContext ctx = new DefaultQueryContext();
        ctx.set("b", "x<y");
        ctx.set("a", new String[] {"1", "2&3"});
        ctx.set("c<i>", "z");
        // Keys are sorted (a, b, c<i>), an array value becomes a nested one-column table, and both
        // keys and values are HTML-escaped.
        assertEquals("<table><tr><td>a</td><td><table><tr><td>1</td></tr><tr><td>2&amp;3</td></tr></table></td></tr>"
                + "<tr><td>b</td><td>x&lt;y</td></tr><tr><td>c&lt;i&gt;</td><td>z</td></tr></table>", new HtmlTableFormatter().format(ctx, null));
    }
}
