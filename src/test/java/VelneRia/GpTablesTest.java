/*
 * Runs the GP table providers against a GpServiceStandIn on a free local port: table and column
 * listing, criteria built from WHERE expressions, reads by key, paged queries, and insert, update
 * and delete. One ProviderConnection, built in start with the NEGOTIATE scheme, is shared by all
 * tests. Tests that change its scheme or LookupIds set it back in finally blocks, and records they
 * add are deleted the same way. Every call goes through run, which puts the connection and the
 * statement on a root RequestContext as attributes and executes the provider on one row built from
 * name/value pairs. The remaining helpers build WHERE expressions and the exact criteria XML the
 * builder must produce.
 */
package VelneRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dynamics GP tables against the GpServiceStandIn on 127.0.0.1: tables and columns from the
 * service description, criteria from a WHERE clause, reads by key, paged queries and writes.
 */
public class GpTablesTest {
    private static final String GPNS = "http://schemas.microsoft.com/dynamics/gp/2010/01";
    private static final String GPDC = "http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.GP";
    private static final String COMMON = "http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.Common";
    /**
     * Started once in start and shared by every test, so records written in one test are visible
     * to later ones until they are deleted.
     */
    private static GpServiceStandIn stub;
    /**
     * Schema comes back as BaseSchemaName. NEGOTIATE is the scheme here; queriesPageByPage clears
     * it to go through the WSS login path and then restores it.
     */
    private static ProviderConnection conn;

    @BeforeClass
    public static void start() throws Exception {
        // An object whose type has no fields, for the "0 columns" path.
        GpServiceStandIn.TYPES.put("Note", "<xs:complexType name=\"Note\"><xs:sequence/></xs:complexType>");
        stub = new GpServiceStandIn(0, "gpuser", "gppass");
        conn = new ProviderConnection();
        conn.set("url", stub.getUrl());
        conn.set("user", "gpuser");
        conn.set("password", "gppass");
        conn.set("CompanyId", "-1");
        conn.set("authscheme", "NEGOTIATE");
        conn.set("Schema", "DynamicsGP");
        conn.set("Catalog", "GP");
    }

    @AfterClass
    public static void stop() {
        try {
            stub.stop();
        } finally {
            GpServiceStandIn.TYPES.remove("Note");
        }
    }

    /** Runs provider as a nested request with the given input values and query. */
    private static QueryContext[] run(ColumnProvider provider, Object query, String... pairs) throws CryptoException {
        // The connection goes under the "connection" attribute and the statement under "query",
        // which may be null for the listers. Pairs are read two at a time, so they must alternate
        // name and value.
        RequestContext root = new RequestContext(null);
        root.setAttribute("connection", conn);
        root.setAttribute("query", query);
        QueryContext row = new DefaultQueryContext();
        for (int i = 0; i < pairs.length; i += 2)
            row.set(pairs[i], pairs[i + 1]);
        return root.executeRequest(provider, row);
    }

    /**
     * A later row with the same key value replaces an earlier one.
     */
    private static Map<String, QueryContext> byName(QueryContext[] rows, String key) {
        Map<String, QueryContext> map = new HashMap<String, QueryContext>();
        for (QueryContext row : rows)
            map.put(row.getValue(key), row);
        return map;
    }

    /**
     * Each value is followed by ';', so three rows give "C001;C002;C003;". A missing value appears
     * as "null;".
     */
    private static String column(QueryContext[] rows, String name) {
        StringBuilder b = new StringBuilder();
        for (QueryContext row : rows)
            b.append(row.getValue(name)).append(';');
        return b.toString();
    }

    /**
     * Passes only if run throws CryptoException with exactly this message.
     */
    private static void assertFails(String message, ColumnProvider provider, Object query, String... pairs) {
        try {
            run(provider, query, pairs);
            fail("expected: " + message);
        } catch (CryptoException e) {
            assertEquals(message, e.getMessage());
        }
    }

    private static ConstantExpression text(String value) {
        return new ConstantExpression(ValueType.STRING, value);
    }

    private static SqlExpression compare(String column, ComparisonOperator op, String value) {
        return new ComparisonExpression(new ColumnExpression(column), op, text(value));
    }

    private static SqlExpression and(SqlExpression left, SqlExpression right) {
        return new LogicalExpression(left, LogicalOperator.And, right);
    }

    /** A SELECT as the parser hands it on: table, WHERE and TOP, with its parse context. */
    private static QueryStatement select(String table, SqlExpression where, int top) {
        return new QueryStatement(new ParseContext(new Settings()), new TableReference(table), new FilterClause(where, null, top));
    }

    /**
     * binding is the Id column's paging value, for example "C002|||From", and may be null.
     * lookupColumns loads Customer's columns from the service, so the builder knows each column's
     * criteria name and type before processing the WHERE clause.
     */
    private static String criteria(String binding, SqlExpression where) throws CryptoException {
        RequestContext root = new RequestContext(null);
        root.setAttribute("connection", conn);
        CriteriaBuilder builder = new CriteriaBuilder();
        builder.setObjectName("Customer");
        builder.setColumn("Id", binding);
        builder.setParameters(ObjectDefinitions.lookupColumns(root, "Customer"));
        builder.process(new FilterClause(where, null, 0));
        return builder.getCriteria();
    }

    /**
     * One restriction block per criteria column, with fixed indentation and CRLF endings; the
     * lines inside carry their own indent.
     */
    private static String block(String column, String restrictions) {
        return "    <a:" + column + " xmlns:b=\"" + COMMON + "\">\r\n" + restrictions + "    </a:" + column + ">\r\n";
    }

    /**
     * The fixed envelope lines end in LF, unlike the CRLF block lines. The three nil elements
     * always precede the blocks.
     */
    private static String envelope(String blocks) {
        return "<criteria xmlns:a=\"" + GPDC + "\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
                + "  <columns i:nil=\"true\" xmlns=\"" + COMMON + "\" xmlns:b=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\"/>\n"
                + "  <convertToUpperCaseRestriction i:nil=\"true\" xmlns=\"" + COMMON + "\"/>\n"
                + "  <restrictions i:nil=\"true\" xmlns=\"" + COMMON + "\"/>\n" + blocks + "</criteria>";
    }

    @Test
    public void listsTablesAndViews() throws Exception {
        // Customer is a TABLE whose list call returns summaries, with list and by-key XPaths. The
        // view CustomerAddresses names Customer as its parent, reuses the parent's by-key XPath,
        // reads its items from Addresses/CustomerAddress and has no insert flag.
        Map<String, QueryContext> tables = byName(run(new SchemaTableLister(), null), "tablename");
        QueryContext customer = tables.get("Customer");
        assertEquals("TABLE", customer.getValue("TableType"));
        assertEquals("/GetCustomerListResponse/GetCustomerListResult/CustomerSummary", customer.getValue("other:listxpath"));
        assertEquals("/GetCustomerByKeyResponse/GetCustomerByKeyResult", customer.getValue("other:getbykeyxpath"));
        assertEquals("true", customer.getValue("other:listissummary"));
        assertEquals(GPDC, customer.getValue("other:namespace"));
        assertEquals("true", customer.getValue("OTHER:SUPPORTSINSERT"));
        assertEquals("true", customer.getValue("OTHER:SUPPORTSDELETE"));
        assertEquals("customer", customer.getValue("OTHER:UPDATEOBJECTPATH"));
        assertEquals("key", customer.getValue("OTHER:DELETEOBJECTPATH"));
        assertEquals("DynamicsGP", customer.getValue("BaseSchemaName"));
        QueryContext view = tables.get("CustomerAddresses");
        assertEquals("VIEW", view.getValue("TableType"));
        assertEquals("Customer", view.getValue("other:parent"));
        assertEquals("Addresses/CustomerAddress", view.getValue("other:itempath"));
        assertEquals(customer.getValue("other:getbykeyxpath"), view.getValue("other:getbykeyxpath"));
        assertNull(view.getValue("OTHER:SUPPORTSINSERT"));
    }

    @Test
    public void tableTypeFilterAndMissingUrl() throws Exception {
        // A tabletype of VIEW keeps only CustomerAddresses.
        QueryContext[] views = run(new SchemaTableLister(), null, "tabletype", "VIEW");
        assertEquals("CustomerAddresses;", column(views, "tablename"));

        // This root's connection has no url, so listing fails with MetadataException. The null row
        // leaves both includeTables and includeViews set on the lister.
        SchemaTableLister lister = new SchemaTableLister();
        RequestContext noUrl = new RequestContext(null);
        noUrl.setAttribute("CONNECTION", new ConnectionInfo());
        try {
            noUrl.executeRequest(lister, null);
            fail();
        } catch (MetadataException e) {
            assertEquals("You must provide a url to list tables.", e.getMessage());
        }
        assertTrue(lister.includeTables && lister.includeViews);
    }

    @Test
    public void listsColumns() throws Exception {
        // Nested key fields get underscore-joined names (Key_Id) and a b:-prefixed XML path.
        // Balance has an empty CRITERIANAME, so no criteria are built for it. AddressesAggregate
        // maps the whole Addresses element. PagingColumn is a pseudo column without IsKey.
        Map<String, QueryContext> columns = byName(run(new ColumnMetadataLoader(), null, "tablename", "Customer"), "ColumnName");
        QueryContext id = columns.get("Id");
        assertEquals("true", id.getValue("IsKey"));
        assertEquals("Key_Id", id.getValue("OTHER:INTERNALPATH"));
        assertEquals("b:Key/b:Id", id.getValue("OTHER:INTERNALXMLPATH"));
        assertEquals("Id", id.getValue("CRITERIANAME"));
        assertEquals("dateTime", columns.get("ModifiedDate").getValue("DataTypeName"));
        assertEquals("", columns.get("Balance").getValue("CRITERIANAME"));
        QueryContext addresses = columns.get("AddressesAggregate");
        assertEquals("true", addresses.getValue("OTHER:ISAGGREGATE"));
        assertEquals("b:Addresses", addresses.getValue("OTHER:INTERNALXMLPATH"));
        QueryContext paging = columns.get("PagingColumn");
        assertEquals("true", paging.getValue("IsPseudoColumn"));
        assertNull(paging.getValue("IsKey"));

        // In the view the parent's Id stops being a key and AddressesId becomes one. Its XML path
        // holds a {0} slot for the item's position, and item columns such as Name have no criteria
        // name.
        Map<String, QueryContext> items = byName(run(new ColumnMetadataLoader(), null, "tablename", "CustomerAddresses"), "ColumnName");
        assertEquals("false", items.get("Id").getValue("IsKey"));
        QueryContext itemId = items.get("AddressesId");
        assertEquals("true", itemId.getValue("IsKey"));
        assertEquals("Addresses_CustomerAddress_Key_Id", itemId.getValue("OTHER:INTERNALPATH"));
        assertEquals("b:Addresses/b:CustomerAddress[{0}]/b:Key/b:Id", itemId.getValue("OTHER:INTERNALXMLPATH"));
        assertEquals("", items.get("Name").getValue("CRITERIANAME"));
    }

    @Test
    public void columnErrors() {
        // Note's type has an empty sequence, which fails with "0 columns". An unknown name fails
        // at the object lookup.
        assertFails("0 columns: Note", new ColumnMetadataLoader(), null, "tablename", "Note");
        assertFails("The object: Nope is not currently supported.", new ColumnMetadataLoader(), null, "tablename", "Nope");
    }

    @Test
    public void buildsCriteriaWithBothBoundsOfARange() throws Exception {
        // Two bounds on ModifiedDate merge into one block with From and To, and each date gains a
        // T00:00:00 time. Name's block precedes ModifiedDate's.
        SqlExpression where = and(compare("Name", ComparisonOperator.EQUAL, "Acme"),
                and(compare("ModifiedDate", ComparisonOperator.BIGGER_EQUAL, "2024-01-15"),
                        compare("ModifiedDate", ComparisonOperator.SMALLER_EQUAL, "2024-12-31")));
        assertEquals(envelope(block("Name", "    <b:EqualValue>Acme</b:EqualValue>\r\n")
                + block("ModifiedDate", "    <b:From>2024-01-15T00:00:00</b:From>\r\n    <b:To>2024-12-31T00:00:00</b:To>\r\n")),
                criteria(null, where));
    }

    @Test
    public void criteriaRules() throws Exception {
        // The paging binding comes first (schema order); a constant on the left mirrors the operator.
        SqlExpression mirrored = new ComparisonExpression(text("B"), ComparisonOperator.SMALLER, new ColumnExpression("Name"));
        assertEquals(envelope(block("Id", "  <b:From>C002</b:From>\r\n") + block("Name", "    <b:GreaterThan>B</b:GreaterThan>\r\n")),
                criteria("C002|||From", mirrored));
        // The binding's value is XML-escaped, so & becomes &amp; and < becomes &lt;.
        assertEquals(envelope(block("Id", "  <b:From>A&amp;B&lt;C</b:From>\r\n")), criteria("A&B<C|||From", null));
        // LIKE and NULL; OR branches, columns without a criteria name and boolean criteria are left out.
        SqlExpression where = and(compare("Name", ComparisonOperator.LIKE, "A%"),
                and(new ComparisonExpression(new ColumnExpression("Id"), ComparisonOperator.EQUAL, new ConstantExpression(ValueType.NULL, null)),
                        and(new LogicalExpression(compare("Name", ComparisonOperator.EQUAL, "x"), LogicalOperator.Or, compare("Id", ComparisonOperator.EQUAL, "y")),
                                and(compare("Balance", ComparisonOperator.BIGGER, "5"), compare("IsOnHold", ComparisonOperator.EQUAL, "true")))));
        assertEquals(envelope(block("Id", "    <b:EqualValue></b:EqualValue>\r\n") + block("Name", "    <b:Like>A%</b:Like>\r\n")),
                criteria(null, where));
    }

    /**
     * Every by-key call needs gpobject, context and repeatpath; extra pairs are appended after
     * these three.
     */
    private static String[] byKey(String... extra) {
        List<String> pairs = new ArrayList<String>();
        for (String s : new String[] { "gpobject", "Customer", "context", "<context/>", "repeatpath", "/GetCustomerByKeyResponse/GetCustomerByKeyResult" })
            pairs.add(s);
        for (String s : extra)
            pairs.add(s);
        return pairs.toArray(new String[0]);
    }

    @Test
    public void readsOneRecordByKey() throws Exception {
        // The key arrives in default namespaces instead of prefixes, and the row's fields come
        // back flattened (Key_Id).
        String key = "<key xmlns=\"" + GPNS + "\"><Id xmlns=\"" + GPDC + "\">C001</Id></key>";
        QueryContext[] rows = run(new GetByKeyRequest(), null, byKey("id", key));
        assertEquals(1, rows.length);
        assertEquals("C001", rows[0].getValue("Key_Id"));
        assertEquals("Acme", rows[0].getValue("Name"));
        assertTrue(rows[0].getValue("Addresses").contains("Fargo"));

        // subrepeatpath repeats the row per address: two rows, each carrying the parent's Name.
        rows = run(new GetByKeyRequest(), null, byKey("id", key, "subrepeatpath", "/GetCustomerByKeyResponse/GetCustomerByKeyResult/Addresses/CustomerAddress"));
        assertEquals("PRIMARY;SHIPTO;", column(rows, "Addresses_CustomerAddress_Key_Id"));
        assertEquals("Fargo;Moorhead;", column(rows, "Addresses_CustomerAddress_City"));
        assertEquals("Acme;Acme;", column(rows, "Name"));
    }

    @Test
    public void keyFormsAndErrors() throws Exception {
        // Besides a full key element, a bare id works with subkey and subid, or with isItemkey. An
        // empty id fails. Without context the call fails on that check even though id is present.
        assertEquals("Beta;", column(run(new GetByKeyRequest(), null, byKey("id", "C002", "subkey", "VendorKey", "subid", "V01")), "Name"));
        assertEquals("Gamma;", column(run(new GetByKeyRequest(), null, byKey("id", "C003", "isItemkey", "true")), "Name"));
        assertFails("Id is null or empty", new GetByKeyRequest(), null, byKey("id", ""));
        assertFails("Context is null or empty.", new GetByKeyRequest(), null, "id", "C001");
    }

    @Test
    public void queriesPageByPage() throws Exception {
        // rows@next holds the start key for the next page in the "value|||From" form; the last row
        // has none.
        QueryContext[] rows = run(new GpPagedQuery(), select("Customer", null, 0));
        assertEquals("C001;C002;C003;", column(rows, "Id"));
        assertEquals("Acme;Beta;Gamma;", column(rows, "Name"));
        assertEquals("C002|||From", rows[0].getValue("rows@next"));
        assertEquals("C003|||From", rows[1].getValue("rows@next"));
        assertTrue(StringUtils.isEmpty(rows[2].getValue("rows@next")));

        // Under the default scheme (WSS) the job logs in first and its calls are signed and encrypted.
        conn.set("authscheme", null);
        // Resuming from the first row's marker starts at C002, so the From bound includes the key
        // it names.
        try {
            rows = run(new GpPagedQuery(), select("Customer", null, 0), "rows@next", rows[0].getValue("rows@next"));
        } finally {
            conn.set("authscheme", "NEGOTIATE");
        }
        assertEquals("C002;C003;", column(rows, "Id"));

        // Paged by ModifiedDate, a row without one is written at once: its own cells, with the marker;
        // a row of the pending date joins its batch, in order.
        Settings paging = new Settings();
        paging.set("pagingcolumn", "ModifiedDate");
        // Two extra records: C004 with an empty ModifiedDate and C002A with a date. The expected
        // order and C004's rows@next marker fix the behaviour described above; the finally block
        // deletes both records whatever the outcome.
        stub.put("Customer", "<Customer><Key><Id>C004</Id></Key><Name>Delta</Name><Balance>1</Balance><ModifiedDate/><IsOnHold>false</IsOnHold></Customer>");
        stub.put("Customer", "<Customer><Key><Id>C002A</Id></Key><Name>Bis</Name><Balance>2</Balance><ModifiedDate>2024-02-01T00:00:00</ModifiedDate><IsOnHold>false</IsOnHold></Customer>");
        try {
            rows = run(new GpPagedQuery(), new QueryStatement(new ParseContext(paging), new TableReference("Customer"), new FilterClause(null, null, 0)));
        } finally {
            for (String id : new String[] { "C004", "C002A" })
                run(new GpObjectWriter(), write(new DeleteStatement(new ParseContext(new Settings())), "Customer", compare("Id", ComparisonOperator.EQUAL, id)));
        }
        assertEquals("C001;C002;C002A;C004;C003;", column(rows, "Id"));
        assertEquals("2024-03-10T00:00:00|||From", rows[3].getValue("rows@next"));
    }

    @Test
    public void queryMadeFromTextRuns() throws Exception {
        // A statement built from SQL text instead of a ParseContext runs the same way.
        QueryStatement text = new QueryStatement("SELECT * FROM Customer", new TableReference("Customer"), new FilterClause(null, null, 0));
        assertEquals("C001;C002;C003;", column(run(new GpPagedQuery(), text), "Id"));
    }

    @Test
    public void queryRangeAndLookupModes() throws Exception {
        // Only C002's ModifiedDate lies inside this inclusive range.
        SqlExpression range = and(compare("ModifiedDate", ComparisonOperator.BIGGER_EQUAL, "2024-01-20"),
                compare("ModifiedDate", ComparisonOperator.SMALLER_EQUAL, "2024-02-15"));
        assertEquals("C002;", column(run(new GpPagedQuery(), select("Customer", range, 0)), "Id"));

        // The view is read by key through its parent, one row per address.
        QueryContext[] rows = run(new GpPagedQuery(), select("CustomerAddresses", null, 0));
        assertEquals("PRIMARY;SHIPTO;", column(rows, "AddressesId"));
        assertEquals("C001;C001;", column(rows, "Id"));

        // With LookupIds each listed row is also read by key, so aggregate columns such as
        // AddressesAggregate are filled. A top of 2 stops after two rows and still leaves a marker
        // for the next page.
        conn.set("LookupIds", "true");
        try {
            rows = run(new GpPagedQuery(), select("Customer", null, 2));
        } finally {
            conn.set("LookupIds", null);
        }
        assertEquals("C001;C002;", column(rows, "Id"));
        assertTrue(rows[0].getValue("AddressesAggregate").contains("Moorhead"));
        assertEquals("C002|||From", rows[0].getValue("rows@next"));

        // No QueryStatement is other than a SELECT; only a subclass reaches the error.
        assertFails("The following query is not supported: SELECT * FROM Customer", new GpPagedQuery(),
                new QueryStatement("SELECT * FROM Customer", new TableReference("Customer"), null) {
                    @Override
                    public StatementType getType() {
                        return StatementType.UNKNOWN;
                    }
                });
    }

    /**
     * Each name/value pair becomes a column assigned a string constant. The where argument may be
     * null, as for inserts.
     */
    private static SqlStatement write(SqlStatement statement, String table, SqlExpression where, String... assignments) {
        statement.setTable(new TableReference(table));
        PropertyList<Property> set = new PropertyList<Property>();
        for (int i = 0; i < assignments.length; i += 2)
            set.add(new ColumnExpression(assignments[i], text(assignments[i + 1])));
        statement.setColumns(set);
        statement.setWhere(where);
        return statement;
    }

    @Test
    public void insertsUpdatesAndDeletes() throws Exception {
        ParseContext parse = new ParseContext(new Settings());
        List<QueryContext> items = new ArrayList<QueryContext>();
        // The temp table's name is given as AddressesAggregate's value. Its rows become
        // CustomerAddress items, with AddressesId mapped to Key/Id and AddressesCity to City.
        items.add(new DefaultQueryContext());
        items.get(0).set("AddressesId", "A1");
        items.get(0).set("AddressesCity", "Oslo");
        conn.setTempTable("CustomerAddresses#TEMP", items);
        try {
            // The stored record uses a: prefixes, escapes the ampersand and nests the temp-table
            // item under Addresses.
            run(new GpObjectWriter(), write(new InsertStatement(parse), "Customer", null,
                    "Id", "C009", "Name", "Zed & Co", "AddressesAggregate", "CustomerAddresses#TEMP"));
            assertEquals("<a:customer><a:Key><a:Id>C009</a:Id></a:Key><a:Name>Zed &amp; Co</a:Name><a:Addresses><a:CustomerAddress>"
                    + "<a:Key><a:Id>A1</a:Id></a:Key><a:City>Oslo</a:City></a:CustomerAddress></a:Addresses></a:customer>", stub.get("Customer", "C009"));

            // The update sets only Name; the finally deletes C009 only if it still exists, and the
            // last assert checks that it is gone.
            run(new GpObjectWriter(), write(new UpdateStatement(parse), "Customer", compare("Id", ComparisonOperator.EQUAL, "C009"), "Name", "New"));
            assertTrue(stub.get("Customer", "C009").contains("<a:Name>New</a:Name>"));
        } finally {
            if (stub.get("Customer", "C009") != null)
                run(new GpObjectWriter(), write(new DeleteStatement(parse), "Customer", compare("Id", ComparisonOperator.EQUAL, "C009")));
        }
        assertNull(stub.get("Customer", "C009"));
    }

    @Test
    public void writeErrors() throws Exception {
        ParseContext parse = new ParseContext(new Settings());
        // The view has no insert support, so the insert is refused.
        assertFails("Table does not support INSERT operations.", new GpObjectWriter(),
                write(new InsertStatement(parse), "CustomerAddresses", null, "AddressesId", "A2"));
        List<QueryContext> items = new ArrayList<QueryContext>();
        items.add(new DefaultQueryContext());
        items.get(0).set("Colour", "red");
        conn.setTempTable("CustomerAddresses#TEMP2", items);
        // An item column that the view does not have fails the whole insert, and C010 is never
        // stored.
        assertFails("Could not find column: Colour in table: CustomerAddresses", new GpObjectWriter(),
                write(new InsertStatement(parse), "Customer", null, "Id", "C010", "AddressesAggregate", "CustomerAddresses#TEMP2"));
        assertNull(stub.get("Customer", "C010"));
    }
}
