package VelneRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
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
    private static final String GPDC = "http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.GP";
    private static GpServiceStandIn stub;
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
        stub.stop();
        GpServiceStandIn.TYPES.remove("Note");
    }

    private static RequestContext context(String... pairs) throws CryptoException {
        QueryContext row = new DefaultQueryContext();
        for (int i = 0; i < pairs.length; i += 2)
            row.set(pairs[i], pairs[i + 1]);
        RequestContext ctx = new RequestContext(row);
        ctx.setAttribute("connection", conn);
        return ctx;
    }

    private static QueryContext[] run(ColumnProvider provider, RequestContext ctx) throws CryptoException {
        RequestContext root = new RequestContext(null);
        root.setAttribute("connection", ctx.getAttribute("connection"));
        root.setAttribute("query", ctx.getAttribute("query"));
        return root.executeRequest(provider, ctx.getQueryContext());
    }

    private static Map<String, QueryContext> byName(QueryContext[] rows, String key) {
        Map<String, QueryContext> map = new HashMap<String, QueryContext>();
        for (QueryContext row : rows)
            map.put(row.getValue(key), row);
        return map;
    }

    @Test
    public void listsTablesAndViews() throws Exception {
        Map<String, QueryContext> tables = byName(run(new SchemaTableLister(), context()), "tablename");
        QueryContext customer = tables.get("Customer");
        assertEquals("TABLE", customer.getValue("TableType"));
        assertEquals("/GetCustomerListResponse/GetCustomerListResult/CustomerSummary", customer.getValue("other:listxpath"));
        assertEquals("/GetCustomerByKeyResponse/GetCustomerByKeyResult", customer.getValue("other:getbykeyxpath"));
        assertEquals("true", customer.getValue("other:listissummary"));
        assertEquals(GPDC, customer.getValue("other:namespace"));
        assertEquals("true", customer.getValue("OTHER:SUPPORTSINSERT"));
        assertEquals("customer", customer.getValue("OTHER:CREATEOBJECTPATH"));
        assertEquals("key", customer.getValue("OTHER:DELETEOBJECTPATH"));
        assertEquals("DynamicsGP", customer.getValue("BaseSchemaName"));
        QueryContext view = tables.get("CustomerAddresses");
        assertEquals("VIEW", view.getValue("TableType"));
        assertEquals("Customer", view.getValue("other:parent"));
        assertEquals("Addresses/CustomerAddress", view.getValue("other:itempath"));
        assertNull(view.getValue("OTHER:SUPPORTSINSERT"));
    }
}
