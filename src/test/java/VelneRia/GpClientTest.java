/*
 * Exercises the GP client against a GpServiceStandIn started on a free local port, plus DEAD_URL,
 * a port left with no listener so that any call there fails. The helpers chain together:
 * connection builds a ProviderConnection with the stub's credentials, root hangs it on a
 * parentless RequestContext as the "connection" attribute, and authorizedRow fills a request row
 * with copied settings and a security token. Most tests then pass such a row to executeRequest.
 * The stub and DEAD_URL are class state set in start and released in stop, and records a test
 * writes to the stub stay there for the rest of the run.
 */
package VelneRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The Dynamics GP client: URLs, object info, context headers, login and secure calls against
 * the GpServiceStandIn on 127.0.0.1, WSDL parsing and traffic tracing.
 */
public class GpClientTest {
    /**
     * Target namespace of the GP operations; objectInfoAndActions expects each SOAP action to be
     * this namespace, then the service interface, then the operation name.
     */
    private static final String GPNS = "http://schemas.microsoft.com/dynamics/gp/2010/01";
    private static final String GPDC = "http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.GP";
    /** A port that was just bound and released: nothing answers there. */
    private static String DEAD_URL;
    /**
     * Shared by every test, so changes persist across tests: C002 is renamed, C003 deleted, C009
     * created and INV1 voided.
     */
    private static GpServiceStandIn stub;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, and leaving the try closes the socket again.
        // DEAD_URL thus names a port with no listener, and requests to it fail at connect time.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            DEAD_URL = "http://127.0.0.1:" + free.getLocalPort() + "/Dynamics/GPService";
        }
        // Port 0 again picks a free port. The stub accepts only this user and password, which
        // connection also sets; loginFailures depends on a different password being refused.
        stub = new GpServiceStandIn(0, "gpuser", "gppass");
    }

    @AfterClass
    public static void stop() {
        // Closes the stub's listener once all tests in the class have run.
        stub.stop();
    }

    /**
     * No authscheme is set here, so addConnectionParams falls back to WSS (see
     * connectionParamsCopied). CompanyId -1 is the value that reappears as a:Id inside the context
     * header's OrganizationKey.
     */
    private static ProviderConnection connection(String url) {
        ProviderConnection conn = new ProviderConnection();
        conn.set("url", url);
        conn.set("user", "gpuser");
        conn.set("password", "gppass");
        conn.set("CompanyId", "-1");
        return conn;
    }

    /**
     * The root has no row of its own. Login, tracing and the handlers reach the connection through
     * the "connection" attribute, so every call that needs credentials or a logger goes through
     * such a root.
     */
    private static RequestContext root(ConnectionInfo conn) {
        RequestContext root = new RequestContext(null);
        root.setAttribute("connection", conn);
        return root;
    }

    /** A request row as DynamicsGpServiceBase.initialize builds it: settings, then the token. */
    private static QueryContext authorizedRow(ConnectionInfo conn, String gpObject) throws CryptoException {
        QueryContext row = new DefaultQueryContext();
        // Copies url, user, password, company and scheme into the row before the token step, which
        // builds on those settings.
        AuthHelper.addConnectionParams(conn, row);
        // Logs in only when no valid token is cached. The token and its expiry (_expires) are kept
        // on conn, so later rows for the same connection reuse them, as tokenCachedUntilExpiry
        // checks.
        AuthHelper.addSecurityToken(root(conn), conn, row);
        row.set("gpobject", gpObject);
        return row;
    }

    @Test
    public void urls() throws Exception {
        // normalizeUrl appends the GPService endpoint only to a path that ends in the GPService
        // folder. A trailing slash is dropped, the folder match ignores case (gpservice works), a
        // path already ending in the endpoint is kept, and any other path comes back unchanged.
        assertEquals("http://gp:48620/Dynamics/GPService/GPService", DynamicsGpOperation.normalizeUrl("http://gp:48620/Dynamics/GPService/"));
        assertEquals("http://gp/Dynamics/GPService/GPService", DynamicsGpOperation.normalizeUrl("http://gp/Dynamics/GPService/GPService"));
        assertEquals("http://gp/x/gpservice/GPService", DynamicsGpOperation.normalizeUrl("http://gp/x/gpservice"));
        assertEquals("http://gp/other", DynamicsGpOperation.normalizeUrl("http://gp/other"));
        // getServerUrl keeps scheme, host and port and drops the path. A URL with no path comes
        // back whole.
        assertEquals("http://gp:48620", DynamicsGpServiceBase.getServerUrl("http://gp:48620/Dynamics/GPService/GPService"));
        // The host name repeats the path: the path is the part after the host.
        assertEquals("http://GPService:48620", DynamicsGpServiceBase.getServerUrl("http://GPService:48620/GPService"));
        assertEquals("http://gp", DynamicsGpServiceBase.getServerUrl("http://gp"));
    }

    @Test
    public void objectInfoAndActions() throws Exception {
        // One object can map to different service interfaces by action: CreateItemVendor goes to
        // IInventoryTransactions while GetItemVendorByKey goes to IInventoryCards. The action URL
        // therefore depends on the operation as well as the object.
        GPObjectInfo itemVendor = GPObjectInfo.getByName("ItemVendor");
        assertEquals(GPNS + "/IInventoryTransactions/CreateItemVendor", itemVendor.toServiceUrl("CreateItemVendor"));
        assertEquals(GPNS + "/IInventoryCards/GetItemVendorByKey", itemVendor.toServiceUrl("GetItemVendorByKey"));
        assertEquals(GPNS + "/IReceivableCards/GetCustomerList", GPObjectInfo.getByName("Customer").toServiceUrl("GetCustomerList"));
        // Lookup of an unknown object name throws MetadataException instead of returning null.
        try {
            GPObjectInfo.getByName("Foo");
            fail();
        } catch (MetadataException e) {
            assertEquals("The object: Foo is not currently supported.", e.getMessage());
        }
    }

    @Test
    public void contextHeaders() throws Exception {
        // With only CompanyId set, the header holds just the OrganizationKey. The regex below
        // checks the order once culture and RoleKey are added: CultureName before the
        // OrganizationKey, RoleKey after it.
        ConnectionInfo conn = new ConnectionInfo();
        conn.set("CompanyId", "-1");
        String common = "http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.Common";
        assertEquals("<context xmlns:a=\"" + common + "\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><a:OrganizationKey i:type=\"a:CompanyKey\"><a:Id>-1</a:Id></a:OrganizationKey></context>",
                DynamicsGpServiceBase.buildContextHeader(conn, "Customer"));
        conn.set("culture", "en-US");
        conn.set("RoleKey", "R1");
        assertTrue(DynamicsGpServiceBase.buildContextHeader(conn, "Customer").matches(".*CultureName>en-US.*OrganizationKey.*RoleKey><a:Id>R1.*"));
        // Currency gets an empty context even though CompanyId, culture and RoleKey are all set.
        assertEquals("<context/>", DynamicsGpServiceBase.buildContextHeader(conn, "Currency"));

        // configure reads lower-case row keys and builds an indented, multi-line context. That
        // differs from buildContextHeader's single line, so tests compare only prefixes and
        // fragments.
        QueryContext row = new DefaultQueryContext();
        row.set("authscheme", "NEGOTIATE");
        row.set("gpobject", "Customer");
        row.set("companyid", "-1");
        row.set("url", "http://gp/Dynamics/GPService");
        DynamicsGpOperation op = new DynamicsGpOperation();
        op.configure(new RequestContext(row));
        assertTrue(op.getContextXml().startsWith("  <context xmlns:a=\"" + common + "\""));
        assertTrue(op.getContextXml().contains("\n      <a:Id>-1</a:Id>\n"));
        // Company with no companyid is accepted and yields a self-closed context element that
        // carries only the namespace declarations.
        row.set("gpobject", "Company");
        row.remove("companyid");
        op = new DynamicsGpOperation();
        op.configure(new RequestContext(row));
        assertTrue(op.getContextXml().endsWith("-instance\"/>"));
    }

    @Test
    public void configureRejectsMissingValues() throws Exception {
        QueryContext row = new DefaultQueryContext();
        // The checks run in a fixed order. Under wss (the scheme's case is ignored) a missing
        // securitycontext fails first; under NEGOTIATE companyid is checked before gpobject.
        // Removing one value at a time therefore reaches each message in turn.
        row.set("authscheme", "wss");
        row.set("gpobject", "Customer");
        assertConfigureFails(row, "The securitycontext is null or empty.");
        row.set("authscheme", "NEGOTIATE");
        assertConfigureFails(row, "The companyid is null or empty");
        row.remove("gpobject");
        assertConfigureFails(row, "The gpobject is null or empty");
    }

    /**
     * Expects configure to throw CryptoException with exactly this message, trailing period or
     * not.
     */
    private static void assertConfigureFails(QueryContext row, String message) {
        try {
            new DynamicsGpOperation().configure(new RequestContext(row));
            fail();
        } catch (CryptoException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void connectionParamsCopied() throws Exception {
        // addConnectionParams copies the settings into the row under lower-case keys. The scheme
        // defaults to WSS, and Location becomes _metadatafolder; with Location set and no
        // _writefilestodisk on the connection, that key stays unset in the row.
        ConnectionInfo conn = connection("http://h/GPService");
        conn.set("Location", "m");
        conn.set("verbosity", "3");
        QueryContext row = new DefaultQueryContext();
        AuthHelper.addConnectionParams(conn, row);
        assertEquals("WSS", row.get("authscheme"));
        assertEquals("gpuser", row.get("user"));
        assertEquals("http://h/GPService", row.get("url"));
        assertEquals("-1", row.get("companyid"));
        assertEquals("m", row.get("_metadatafolder"));
        assertEquals("3", row.get("verbosity"));
        assertEquals(null, row.get("_writefilestodisk"));

        // Without Location, _defaultlocation fills _metadatafolder and _writefilestodisk defaults
        // to "false". A second call on the same row overwrites it with the connection's "true".
        conn = new ConnectionInfo();
        conn.set("_defaultlocation", "d");
        row = new DefaultQueryContext();
        AuthHelper.addConnectionParams(conn, row);
        assertEquals("d", row.get("_metadatafolder"));
        assertEquals("false", row.get("_writefilestodisk"));
        conn.set("_writefilestodisk", "true");
        AuthHelper.addConnectionParams(conn, row);
        assertEquals("true", row.get("_writefilestodisk"));
    }

    @Test
    public void loginAgainstStandIn() throws Exception {
        ConnectionInfo conn = connection(stub.getUrl());
        QueryContext row = new DefaultQueryContext();
        AuthHelper.addConnectionParams(conn, row);
        QueryContext[] rows = root(conn).executeRequest(new DynamicsGpLogin(), row);
        assertEquals(1, rows.length);
        assertTrue(rows[0].get("identifier").startsWith("urn:uuid:"));
        assertEquals(32, StringUtils.decodeBase64(rows[0].get("issuerentropy")).length);
        assertTrue(rows[0].get("securitycontext").matches("uuid-[0-9a-f-]{36}"));
        assertTrue(rows[0].get("tokenid").matches("uuid-[0-9a-f-]{36}"));
        assertTrue(rows[0].get("expires").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
    }

    @Test
    public void loginFailures() throws Exception {
        ConnectionInfo conn = connection(DEAD_URL);
        QueryContext row = new DefaultQueryContext();
        row.set("url", DEAD_URL);
        row.set("password", "x");
        try {
            // The row has url and password but no user, and this root has no connection attribute.
            // Login is refused up front with the usage message instead of trying DEAD_URL.
            new RequestContext(row).executeRequest(new DynamicsGpLogin(), row);
            fail();
        } catch (MetadataException e) {
            assertEquals("Login failed: You must provide username password and url to login.", e.getMessage());
        }
        // With a wrong password the stub's refusal text is appended after the fixed "Failed to log
        // into" prefix.
        conn = connection(stub.getUrl());
        conn.set("password", "wrong");
        row = new DefaultQueryContext();
        AuthHelper.addConnectionParams(conn, row);
        try {
            root(conn).executeRequest(new DynamicsGpLogin(), row);
            fail();
        } catch (MetadataException e) {
            assertEquals("Failed to log into Dynamics GP Server, please check your settings. Error message: Spengo authentication failed.", e.getMessage());
        }
    }

    @Test
    public void tokenCachedUntilExpiry() throws Exception {
        ConnectionInfo conn = connection(stub.getUrl());
        QueryContext first = authorizedRow(conn, "Customer");
        String expires = conn.get("_expires");
        assertNotNull(first.get("identifier"));
        // No server any more: a second call must not log in again.
        conn.set("url", DEAD_URL);
        QueryContext second = authorizedRow(conn, "Customer");
        assertEquals(first.get("identifier"), second.get("identifier"));
        assertEquals(first.get("tokenid"), second.get("tokenid"));
        // An unchanged _expires shows that no second login took place.
        assertEquals(expires, conn.get("_expires"));
        // An expired token makes it log in again, which now fails.
        conn.set("_expires", "2000-01-01T00:00:00.000Z");
        try {
            authorizedRow(conn, "Customer");
            fail();
        } catch (MetadataException e) {
            assertTrue(e.getMessage().startsWith("Failed to log into Dynamics GP Server"));
        }
    }

    @Test
    public void secureOperations() throws Exception {
        ProviderConnection conn = connection(stub.getUrl());
        final List<String> traced = new ArrayList<String>();
        // The logger receives level, category, pattern and arguments. Formatting them here lets
        // the test search the traced SOAP text. Verbosity 3 is the level at which traffic is
        // traced (see traceOnlyFromVerbosityThree).
        conn.setLogger((level, category, pattern, args) -> traced.add(level + " " + category + " " + ErrorMessages.format(pattern, args)));
        conn.set("verbosity", "3");
        QueryContext row = authorizedRow(conn, "Customer");
        // The scheme's case does not matter: the calls are still signed and encrypted.
        row.set("authscheme", "wss");
        RequestContext root = root(conn);

        // The key element uses the GP data-contract namespace. repeatpath selects the result
        // element whose child fields become the columns of the returned row.
        row.set("id", "<key xmlns:a=\"http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.GP\"><a:Id>C001</a:Id></key>");
        row.set("context", DynamicsGpServiceBase.buildContextHeader(conn, "Customer"));
        row.set("repeatpath", "/GetCustomerByKeyResponse/GetCustomerByKeyResult");
        QueryContext[] rows = root.executeRequest(new GetByKeyRequest(), row);
        assertEquals(1, rows.length);
        assertEquals("Acme", rows[0].get("Name"));
        // The first entry is the request and the second the response. Each starts with level 3,
        // the TRAFFIC category and a [Request] or [Response] tag, then CRLF and the XML body.
        assertTrue(traced.get(0).startsWith("3 " + LogCategory.TRAFFIC + " Dynamics GP Traffic:  [Request] \r\n<GetCustomerByKey"));
        assertTrue(traced.get(1).contains(" [Response] \r\n<GetCustomerByKeyResponse"));
        // afterInvoke writes the fields of the result as a row.
        rows = root.executeRequest(new GetByKeyRequest() {
            @Override
            public void execute(RequestContext request) throws CryptoException {
                settings = request;
                gpObject = "Customer";
                response = "<R><Result><Name>Acme</Name></Result></R>";
                afterInvoke();
            }
        }, row);
        assertEquals("Acme", rows[0].get("Name"));

        // Update and delete go through the program's write call, each after its policy lookup.
        row.set("method", "UpdateCustomer");
        // The record uses the b: prefix while the stub stores a:. The escaped ampersand must
        // arrive still escaped as &amp; in the stored record.
        row.set("record", "<customer><b:Key><b:Id>C002</b:Id></b:Key><b:Name>Beta &amp; Co</b:Name></customer>");
        root.executeRequest(new ServiceCallHandler(), row);
        assertTrue(stub.get("Customer", "C002").contains("<a:Name>Beta &amp; Co</a:Name>"));
        // The third traced entry must be the UpdateCustomer request: the record, followed by the
        // context, and a policy element whose Id is the method name.
        String sent = traced.get(2);
        assertTrue(sent, sent.contains("<UpdateCustomer ") && sent.contains("</customer>  <context") && sent.contains("<policy xmlns:a=") && sent.contains("<a:Id>UpdateCustomer</a:Id>"));

        row.set("method", "DeleteCustomer");
        row.set("record", "<key><b:Id>C003</b:Id></key>");
        root.executeRequest(new ServiceCallHandler(), row);
        // The delete removes C003. Running the same delete again makes the server fault, and the
        // fault text must appear in the MetadataException message.
        assertEquals(null, stub.get("Customer", "C003"));
        // A fault's message reaches the caller.
        try {
            root.executeRequest(new ServiceCallHandler(), row);
            fail();
        } catch (MetadataException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Server Error: The Customer C003 was not found."));
        }

        // The signature and the body each get an IV of their own (the first 16 bytes).
        final String[] posted = new String[1];
        // This listener stores the posted body and answers 200 with no content. The empty catch
        // absorbs whatever error that empty reply causes, since only the request sent is checked.
        HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        capture.createContext("/", ex -> { posted[0] = new String(ex.getRequestBody().readAllBytes(), "UTF-8"); ex.sendResponseHeaders(200, -1); ex.close(); });
        capture.start();
        row.set("url", "http://127.0.0.1:" + capture.getAddress().getPort() + "/GPService");
        try {
            root.executeRequest(new GetByKeyRequest(), row);
        } catch (MetadataException e) {
        } finally {
            capture.stop(0);
        }
        // Splitting on the opening CipherValue tag leaves the first two encrypted values in
        // values[1] and values[2]. Twenty base64 characters encode the first 15 bytes, which lie
        // inside each 16-byte IV, so different prefixes show different IVs.
        String[] values = posted[0].split("<e:CipherValue>");
        assertTrue(!values[1].substring(0, 20).equals(values[2].substring(0, 20)));
    }

    @Test
    public void writesThroughServiceCallHandlerAndVoid() throws Exception {
        ConnectionInfo conn = connection(stub.getUrl());
        QueryContext row = authorizedRow(conn, "Customer");
        row.set("method", "CreateCustomer");
        row.set("record", "<customer><b:Key><b:Id>C009</b:Id></b:Key><b:Name>New</b:Name></customer>");
        root(conn).executeRequest(new ServiceCallHandler(), row);
        assertTrue(stub.get("Customer", "C009").contains("<a:Name>New</a:Name>"));

        // Seeds an invoice. VoidSalesInvoice must leave the stored copy with IsVoided set to true.
        stub.put("SalesInvoice", "<SalesInvoice><Key><Id>INV1</Id></Key></SalesInvoice>");
        row.set("gpobject", "SalesInvoice");
        row.set("method", "VoidSalesInvoice");
        row.set("record", "<key><b:Id>INV1</b:Id></key>");
        root(conn).executeRequest(new ServiceCallHandler(), row);
        assertTrue(stub.get("SalesInvoice", "INV1").contains("<a:IsVoided>true</a:IsVoided>"));

        // Customer has no Void: refused before any request (the url leads nowhere).
        row.set("gpobject", "Customer");
        row.set("url", DEAD_URL);
        try {
            DynamicsGpOperation voidCall = new DynamicsGpOperation();
            voidCall.configure(new RequestContext(row));
            voidCall.executeVoid();
            fail();
        } catch (MetadataException e) {
            assertEquals("Dynamics GP Object: Customer doesn't support method Void.", e.getMessage());
        }
    }

    @Test
    public void traceOnlyFromVerbosityThree() throws Exception {
        ProviderConnection conn = new ProviderConnection();
        final List<String> traced = new ArrayList<String>();
        conn.setLogger((level, category, pattern, args) -> traced.add(pattern));
        RequestContext ctx = root(conn);
        // A verbosity that is not a number traces nothing.
        conn.set("verbosity", "high");
        DynamicsGpOperation.trace(ctx, "x", true);
        assertEquals(0, traced.size());
        // Only a ProviderConnection with a trace writer traces.
        ConnectionInfo plain = new ConnectionInfo();
        plain.set("verbosity", "3");
        DynamicsGpOperation.trace(root(plain), "x", true);
        assertEquals(0, traced.size());
        conn.set("verbosity", "3");
        conn.setLogger(null);
        DynamicsGpOperation.trace(ctx, "x", true);
        assertEquals(0, traced.size());
    }

    /**
     * A minimal WSDL with one schema import (schemaLocation), one message with one element part,
     * and a port type with one operation.
     */
    private static final String WSDL = "<wsdl:definitions targetNamespace=\"" + GPNS + "\" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:tns=\"" + GPNS + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
            + "<wsdl:types><xsd:schema><xsd:import schemaLocation=\"http://h/GPService?xsd=xsd0\" namespace=\"" + GPNS + "\"/></xsd:schema></wsdl:types>"
            + "<wsdl:message name=\"DynamicsGP_GetCustomerList_OutputMessage\"><wsdl:part name=\"parameters\" element=\"tns:GetCustomerListResponse\"/></wsdl:message>"
            + "<wsdl:portType name=\"DynamicsGP\"><wsdl:operation name=\"GetCustomerList\"><wsdl:input message=\"tns:X\"/></wsdl:operation></wsdl:portType></wsdl:definitions>";

    @Test
    public void parsesWsdl() throws Exception {
        // A listener that fails the test if called: well-formed input must report no errors.
        // getSchemaImports maps each imported namespace to its location.
        WsdlParser parser = new WsdlParser(null, new ParseSettings(), e -> fail());
        parser.parseString(WSDL);
        assertEquals(1, parser.getMessages().size());
        assertEquals("DynamicsGP_GetCustomerList_OutputMessage", parser.getMessages().get(0).name);
        assertEquals("tns:GetCustomerListResponse", parser.getMessages().get(0).children.get(0).attributes.get("element"));
        WsdlElement portType = parser.getPortTypes().get(0);
        assertEquals("DynamicsGP", portType.name);
        assertEquals("GetCustomerList", portType.children.get(0).name);
        assertEquals("tns:X", portType.children.get(0).children.get(0).attributes.get("message"));
        assertEquals("http://h/GPService?xsd=xsd0", parser.getSchemaImports().get(GPNS));

        parser = new WsdlParser(null, new ParseSettings(), e -> { });
        // The WSDL 2.0 form, with a default namespace and a location attribute instead of
        // schemaLocation, is read as well.
        parser.parseString("<description xmlns=\"http://www.w3.org/ns/wsdl\"><types><xs:schema><xs:import namespace=\"N\" location=\"L\"/></xs:schema></types></description>");
        assertEquals("L", parser.getSchemaImports().get("N"));
    }

    @Test
    public void malformedWsdlGoesToListenerThenThrows() throws Exception {
        final List<Exception> heard = new ArrayList<Exception>();
        WsdlParser parser = new WsdlParser(null, new ParseSettings(), heard::add);
        try {
            // The message element is never closed. The parser must hand the very same exception to
            // the listener once and then throw it, with code "500".
            parser.parseString("<wsdl:definitions><wsdl:message name=\"m\"></wsdl:definitions>");
            fail();
        } catch (CryptoException e) {
            assertEquals(1, heard.size());
            assertSame(heard.get(0), e);
            assertEquals("500", e.getCode());
        }
    }
}
