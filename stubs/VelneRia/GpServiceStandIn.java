/*
 * Runs a local HTTP endpoint that answers SOAP calls from an in-memory map of records, one sorted
 * map per object name. handle sends schema queries to wsdl/xsd, a bodiless request to the
 * challenge that hands out a first key, and any other body to soap. soap either dispatches a plain
 * envelope after the credential check or, for an encrypted one, looks up the key stored in keys
 * under the envelope's Identifier, derives the signing and encryption keys, verifies and decrypts.
 * It then either swaps the challenge key for a session key (issueToken) or runs dispatch,
 * encrypting the reply. Rec holds each record as a tree that dispatch filters, merges and writes
 * back as XML.
 */
package VelneRia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the Dynamics GP web services (no such server can be had here): class
 * VelneRia.GpServiceStandIn, a JDK HTTP server on 127.0.0.1 at /Dynamics/GPService/GPService.
 * It answers the login challenge (HTTP Basic user/password), the WS-Trust RST/SCT token exchange
 * and the WS-SecureConversation calls (P_SHA1 key derivation, HMAC-SHA1 signature checked,
 * AES-256-CBC bodies both ways), plain SOAP 1.2 calls (authscheme NEGOTIATE), the policy lookup
 * and Get&lt;X&gt;List / Get&lt;X&gt;ByKey / Create / Update / Delete / Void on an in-memory
 * store, with SOAP faults for errors. GET ?wsdl and ?xsd=xsd0..2 serve the WSDL and XSDs built
 * from TYPES. To extend it: add a GPDC type fragment to TYPES (named after the object) and
 * records with put(object, xml).
 * By hand: java -cp target/classes:target/test-classes VelneRia.GpServiceStandIn [port] [user] [password]
 */
public class GpServiceStandIn {
    public static final String GPNS = "http://schemas.microsoft.com/dynamics/gp/2010/01";
    public static final String GPDC = "http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.GP";
    public static final String COMMON = "http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.Common";
    static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
    static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String RST_SCT = "http://schemas.xmlsoap.org/ws/2005/02/trust/RST/SCT";
    /** The P_SHA1 label of the derived keys, the same bytes the client holds. */
    static final byte[] LABEL = {87,83,45,83,101,99,117,114,101,67,111,110,118,101,114,115,97,116,105,111,110,87,83,45,83,101,99,117,114,101,67,111,110,118,101,114,115,97,116,105,111,110};

    /** GPDC complexType fragments per object; each object gets the list/by-key/write operations. */
    public static final Map<String, String> TYPES = new LinkedHashMap<String, String>();
    static {
        TYPES.put("Customer",
            "<xs:complexType name=\"Customer\"><xs:sequence><xs:element minOccurs=\"0\" name=\"Key\" nillable=\"true\" type=\"tns:CustomerKey\"/>"
            + "<xs:element minOccurs=\"0\" name=\"Name\" nillable=\"true\" type=\"xs:string\"/><xs:element minOccurs=\"0\" name=\"Balance\" type=\"xs:decimal\"/>"
            + "<xs:element minOccurs=\"0\" name=\"ModifiedDate\" nillable=\"true\" type=\"xs:dateTime\"/><xs:element minOccurs=\"0\" name=\"IsOnHold\" type=\"xs:boolean\"/>"
            + "<xs:element minOccurs=\"0\" name=\"Addresses\" nillable=\"true\" type=\"tns:ArrayOfCustomerAddress\"/></xs:sequence></xs:complexType>"
            + "<xs:complexType name=\"CustomerKey\"><xs:sequence><xs:element minOccurs=\"0\" name=\"Id\" nillable=\"true\" type=\"xs:string\"/></xs:sequence></xs:complexType>"
            + "<xs:complexType name=\"ArrayOfCustomerAddress\"><xs:sequence><xs:element minOccurs=\"0\" maxOccurs=\"unbounded\" name=\"CustomerAddress\" nillable=\"true\" type=\"tns:CustomerAddress\"/></xs:sequence></xs:complexType>"
            + "<xs:complexType name=\"CustomerAddress\"><xs:sequence><xs:element minOccurs=\"0\" name=\"Key\" nillable=\"true\" type=\"tns:CustomerAddressKey\"/><xs:element minOccurs=\"0\" name=\"City\" nillable=\"true\" type=\"xs:string\"/></xs:sequence></xs:complexType>"
            + "<xs:complexType name=\"CustomerAddressKey\"><xs:sequence><xs:element minOccurs=\"0\" name=\"Id\" nillable=\"true\" type=\"xs:string\"/></xs:sequence></xs:complexType>"
            + "<xs:complexType name=\"CustomerSummary\"><xs:sequence><xs:element minOccurs=\"0\" name=\"Key\" nillable=\"true\" type=\"tns:CustomerKey\"/><xs:element minOccurs=\"0\" name=\"Name\" nillable=\"true\" type=\"xs:string\"/>"
            + "<xs:element minOccurs=\"0\" name=\"Balance\" type=\"xs:decimal\"/><xs:element minOccurs=\"0\" name=\"ModifiedDate\" nillable=\"true\" type=\"xs:dateTime\"/><xs:element minOccurs=\"0\" name=\"IsOnHold\" type=\"xs:boolean\"/></xs:sequence></xs:complexType>"
            + "<xs:complexType name=\"ArrayOfCustomerSummary\"><xs:sequence><xs:element minOccurs=\"0\" maxOccurs=\"unbounded\" name=\"CustomerSummary\" nillable=\"true\" type=\"tns:CustomerSummary\"/></xs:sequence></xs:complexType>"
            + "<xs:complexType name=\"CustomerCriteria\"><xs:sequence><xs:element minOccurs=\"0\" name=\"Id\" nillable=\"true\" type=\"c:LikeRestrictionOfstring\"/>"
            + "<xs:element minOccurs=\"0\" name=\"Name\" nillable=\"true\" type=\"c:LikeRestrictionOfstring\"/><xs:element minOccurs=\"0\" name=\"ModifiedDate\" nillable=\"true\" type=\"c:BetweenRestrictionOfNullableOfdateTime\"/>"
            + "<xs:element minOccurs=\"0\" name=\"IsOnHold\" nillable=\"true\" type=\"c:ListRestrictionOfNullableOfboolean\"/></xs:sequence></xs:complexType>");
    }

    private static final String COMMON_XSD = "<xs:complexType name=\"Context\"><xs:sequence><xs:element minOccurs=\"0\" name=\"CultureName\" nillable=\"true\" type=\"xs:string\"/>"
        + "<xs:element minOccurs=\"0\" name=\"CurrencyType\" type=\"xs:string\"/><xs:element minOccurs=\"0\" name=\"OrganizationKey\" nillable=\"true\" type=\"tns:OrganizationKey\"/>"
        + "<xs:element minOccurs=\"0\" name=\"RoleKey\" nillable=\"true\" type=\"tns:RoleKey\"/><xs:element minOccurs=\"0\" name=\"WorkOnBehalfOf\" nillable=\"true\" type=\"xs:string\"/></xs:sequence></xs:complexType>"
        + "<xs:complexType name=\"OrganizationKey\"><xs:sequence><xs:element minOccurs=\"0\" name=\"Id\" type=\"xs:int\"/></xs:sequence></xs:complexType>"
        + "<xs:complexType name=\"RoleKey\"><xs:sequence><xs:element minOccurs=\"0\" name=\"Id\" nillable=\"true\" type=\"xs:string\"/></xs:sequence></xs:complexType>"
        + "<xs:complexType name=\"Policy\"><xs:sequence><xs:element minOccurs=\"0\" name=\"BehaviorOptions\" nillable=\"true\" type=\"xs:string\"/><xs:element minOccurs=\"0\" name=\"Key\" nillable=\"true\" type=\"tns:RoleKey\"/></xs:sequence></xs:complexType>"
        + restriction("LikeRestrictionOfstring", "xs:string", "<xs:element minOccurs=\"0\" name=\"Like\" nillable=\"true\" type=\"xs:string\"/>")
        + restriction("BetweenRestrictionOfNullableOfdateTime", "xs:dateTime", "")
        + "<xs:complexType name=\"ListRestrictionOfNullableOfboolean\"><xs:sequence><xs:element minOccurs=\"0\" name=\"EqualValue\" nillable=\"true\" type=\"xs:boolean\"/>"
        + "<xs:element minOccurs=\"0\" name=\"NotEqualValue\" nillable=\"true\" type=\"xs:boolean\"/></xs:sequence></xs:complexType>";

    private static String restriction(String name, String type, String extra) {
        StringBuilder b = new StringBuilder("<xs:complexType name=\"" + name + "\"><xs:sequence>");
        for (String field : new String[] { "EqualValue", "NotEqualValue", "From", "To", "GreaterThan", "LessThan" })
            b.append("<xs:element minOccurs=\"0\" name=\"" + field + "\" nillable=\"true\" type=\"" + type + "\"/>");
        return b + extra + "</xs:sequence></xs:complexType>";
    }

    private final HttpServer server;
    private final String user;
    private final String password;
    private final SecureRandom random = new SecureRandom();
    /** Challenge keys and session keys, by SCT Identifier. */
    private final Map<String, byte[]> keys = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, TreeMap<String, Rec>> store = new ConcurrentHashMap<String, TreeMap<String, Rec>>();

    public GpServiceStandIn(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        for (String object : TYPES.keySet())
            store.put(object, new TreeMap<String, Rec>());
        put("Customer", "<Customer><Key><Id>C001</Id></Key><Name>Acme</Name><Balance>1250.50</Balance><ModifiedDate>2024-01-15T00:00:00</ModifiedDate><IsOnHold>false</IsOnHold>"
            + "<Addresses><CustomerAddress><Key><Id>PRIMARY</Id></Key><City>Fargo</City></CustomerAddress><CustomerAddress><Key><Id>SHIPTO</Id></Key><City>Moorhead</City></CustomerAddress></Addresses></Customer>");
        put("Customer", "<Customer><Key><Id>C002</Id></Key><Name>Beta</Name><Balance>0</Balance><ModifiedDate>2024-02-01T00:00:00</ModifiedDate><IsOnHold>true</IsOnHold></Customer>");
        put("Customer", "<Customer><Key><Id>C003</Id></Key><Name>Gamma</Name><Balance>75</Balance><ModifiedDate>2024-03-10T00:00:00</ModifiedDate><IsOnHold>false</IsOnHold></Customer>");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Dynamics/GPService/GPService", this::handle);
        server.start();
    }

    /** The base URL the client's url setting takes. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/Dynamics/GPService";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds or replaces a record of object, given as unprefixed XML with Key/Id. */
    public void put(String object, String xml) {
        Rec record;
        try {
            record = Rec.of(parse(xml, false).getDocumentElement());
        } catch (Fault e) {
            throw new IllegalArgumentException(e);
        }
        store.computeIfAbsent(object, k -> new TreeMap<String, Rec>()).put(record.id(), record);
    }

    /** The record's XML with GPDC prefix a, or null. */
    public String get(String object, String id) {
        Rec record = store.containsKey(object) ? store.get(object).get(id) : null;
        return record == null ? null : record.toXml("a");
    }

    public static void main(String[] args) throws IOException {
        GpServiceStandIn s = new GpServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 48620,
                args.length > 1 ? args[1] : "gpuser", args.length > 2 ? args[2] : "gppass");
        System.out.println("GP stand-in at " + s.getUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getQuery();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("wsdl".equals(query)) {
                send(exchange, 200, "text/xml; charset=utf-8", wsdl());
            } else if (query != null && query.startsWith("xsd=xsd")) {
                send(exchange, 200, "text/xml; charset=utf-8", xsd(query.substring(7)));
            } else if (body.length == 0) {
                if (!authorized(exchange)) {
                    send(exchange, 401, "text/plain", "");
                    return;
                }
                byte[] k0 = randomBytes(32);
                String identifier = "urn:uuid:" + UUID.randomUUID();
                keys.put(identifier, k0);
                exchange.getResponseHeaders().add("SpnegoSecurityData", Base64.getEncoder().encodeToString(k0)
                        + ";uuid-" + UUID.randomUUID() + "-1;" + identifier + ";Negotiate;uuid-" + UUID.randomUUID() + "-1");
                send(exchange, 200, "text/plain", "");
            } else {
                soap(exchange, new String(body, StandardCharsets.UTF_8));
            }
        } catch (Fault f) {
            send(exchange, 500, "application/soap+xml; charset=utf-8", "<s:Envelope xmlns:s=\"" + SOAP + "\"><s:Body><s:Fault><s:Code><s:Value>s:Receiver</s:Value></s:Code>"
                    + "<s:Reason><s:Text xml:lang=\"en-US\">" + StringUtils.escapeXml(f.getMessage()) + "</s:Text></s:Reason><s:Detail><ExceptionDetail xmlns=\"http://schemas.datacontract.org/2004/07/System.ServiceModel\">"
                    + "<Message>" + StringUtils.escapeXml(f.getMessage()) + "</Message></ExceptionDetail></s:Detail></s:Fault></s:Body></s:Envelope>");
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private boolean authorized(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        // Only an HTTP Basic header with the configured user and password passes in this stub,
        // whereas the real endpoint authenticates Windows accounts through Negotiate.
        return ("Basic " + expected).equals(auth);
    }

    private void soap(HttpExchange exchange, String text) throws Exception {
        Document envelope = parse(text, true);
        String action = first(envelope, "http://www.w3.org/2005/08/addressing", "Action").getTextContent();
        Element body = first(envelope, SOAP, "Body");
        Element encrypted = child(body, "EncryptedData");
        if (encrypted == null) {
            if (!authorized(exchange)) {
                send(exchange, 401, "text/plain", "");
                return;
            }
            String reply = dispatch(action, firstElement(body));
            send(exchange, 200, "application/soap+xml; charset=utf-8", "<s:Envelope xmlns:s=\"" + SOAP + "\"><s:Body>" + reply + "</s:Body></s:Envelope>");
            return;
        }
        String identifier = first(envelope, "http://schemas.xmlsoap.org/ws/2005/02/sc", "Identifier").getTextContent();
        byte[] key = keys.get(identifier);
        if (key == null)
            throw new Fault("The security context token is expired or is not valid.");
        List<String> nonces = new ArrayList<String>();
        for (Node n = first(envelope, "http://schemas.xmlsoap.org/ws/2005/02/sc", "DerivedKeyToken"); n != null; n = n.getNextSibling())
            if ("DerivedKeyToken".equals(n.getLocalName()))
                nonces.add(child((Element) n, "Nonce").getTextContent());
        byte[] signKey = pSha1(key, ByteArrays.concat(LABEL, StringUtils.decodeBase64(nonces.get(0))), 24);
        byte[] encKey = pSha1(key, ByteArrays.concat(LABEL, StringUtils.decodeBase64(nonces.get(1))), 32);
        String plain = decrypt(cipherValue(encrypted), encKey);
        Element security = first(envelope, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security");
        String signature = decrypt(cipherValue(child(security, "EncryptedData")), encKey);
        verify(signature, signKey, "<s:Body xmlns:s=\"" + SOAP + "\" xmlns:u=\"" + WSU + "\" u:Id=\"" + body.getAttributeNS(WSU, "Id") + "\">"
                + c14n(plain) + "</s:Body>", "#" + body.getAttributeNS(WSU, "Id"));
        String reply = RST_SCT.equals(action) ? issueToken(plain, identifier) : dispatch(action, parse(plain, true).getDocumentElement());
        byte[] nonce = randomBytes(16);
        byte[] replyKey = pSha1(key, ByteArrays.concat(LABEL, nonce), 32);
        String dkt = "<c:DerivedKeyToken xmlns:c=\"http://schemas.xmlsoap.org/ws/2005/02/sc\"><c:Offset>0</c:Offset><c:Length>%d</c:Length><c:Nonce>%s</c:Nonce></c:DerivedKeyToken>";
        send(exchange, 200, "application/soap+xml; charset=utf-8", "<s:Envelope xmlns:s=\"" + SOAP + "\" xmlns:u=\"" + WSU + "\"><s:Header><o:Security s:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
                + String.format(dkt, 24, Base64.getEncoder().encodeToString(randomBytes(16))) + String.format(dkt, 32, Base64.getEncoder().encodeToString(nonce))
                + "</o:Security></s:Header><s:Body u:Id=\"_0\"><e:EncryptedData Type=\"http://www.w3.org/2001/04/xmlenc#Content\" xmlns:e=\"http://www.w3.org/2001/04/xmlenc#\"><e:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#aes256-cbc\"/>"
                + "<e:CipherData><e:CipherValue>" + encrypt(reply, replyKey) + "</e:CipherValue></e:CipherData></e:EncryptedData></s:Body></s:Envelope>");
    }

    /** Checks the HMAC-SHA1 of the canonical SignedInfo and the digest of the body reference. */
    private void verify(String signatureXml, byte[] signKey, String bodyC14n, String bodyUri) throws Exception {
        Document signature = parse(signatureXml, true);
        Element signedInfo = first(signature, "http://www.w3.org/2000/09/xmldsig#", "SignedInfo");
        Document alone = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        alone.appendChild(alone.importNode(signedInfo, true));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(signKey, "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(c14n(serialize(alone)).getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(first(signature, "http://www.w3.org/2000/09/xmldsig#", "SignatureValue").getTextContent()))
            throw new Fault("The signature of the message is not valid.");
        String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(bodyC14n.getBytes(StandardCharsets.UTF_8)));
        for (Node n = signedInfo.getFirstChild(); n != null; n = n.getNextSibling())
            if ("Reference".equals(n.getLocalName()) && bodyUri.equals(((Element) n).getAttribute("URI"))
                    && digest.equals(child((Element) n, "DigestValue").getTextContent()))
                return;
        throw new Fault("The digest of the message body is not valid.");
    }

    private String issueToken(String rst, String challengeId) throws Exception {
        Element request = parse(rst, true).getDocumentElement();
        byte[] clientEntropy = StringUtils.decodeBase64(child(child(request, "Entropy"), "BinarySecret").getTextContent());
        byte[] serverEntropy = randomBytes(32);
        String identifier = "urn:uuid:" + UUID.randomUUID();
        keys.remove(challengeId);
        // The fifteen-minute Expires written below is never enforced in this stub: a session key
        // stays in keys until the server stops, whereas the real service rejects a security
        // context token once its lifetime has passed.
        keys.put(identifier, pSha1(clientEntropy, serverEntropy, 32));
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        return "<RequestSecurityTokenResponse Context=\"" + StringUtils.escapeXml(request.getAttribute("Context")) + "\" xmlns=\"http://schemas.xmlsoap.org/ws/2005/02/trust\" xmlns:u=\"" + WSU + "\">"
                + "<TokenType>http://schemas.xmlsoap.org/ws/2005/02/sc/sct</TokenType><RequestedSecurityToken><c:SecurityContextToken u:Id=\"uuid-" + UUID.randomUUID() + "\" xmlns:c=\"http://schemas.xmlsoap.org/ws/2005/02/sc\">"
                + "<c:Identifier>" + identifier + "</c:Identifier></c:SecurityContextToken></RequestedSecurityToken><Entropy><BinarySecret Type=\"http://schemas.xmlsoap.org/ws/2005/02/trust/Nonce\">"
                + Base64.getEncoder().encodeToString(serverEntropy) + "</BinarySecret></Entropy><Lifetime><u:Created>" + now.format(f) + "</u:Created><u:Expires>" + now.plusMinutes(15).format(f)
                + "</u:Expires></Lifetime><KeySize>256</KeySize></RequestSecurityTokenResponse>";
    }

    /** Runs the operation the body's root names; returns the response element. */
    private String dispatch(String action, Element operation) throws Exception {
        String op = operation.getLocalName();
        if (action == null || !action.endsWith("/" + op))
            throw new Fault("The action " + action + " does not match the operation " + op + ".");
        String open = "<" + op + "Response xmlns=\"" + GPNS + "\">";
        String close = "</" + op + "Response>";
        if (op.equals("GetPolicyByOperation"))
            return open + "<GetPolicyByOperationResult xmlns:a=\"" + COMMON + "\" xmlns:i=\"" + XSI + "\"><a:BehaviorOptions i:nil=\"true\"/><a:Key><a:Id>"
                    + StringUtils.escapeXml(child(operation, "operation").getTextContent()) + "</a:Id></a:Key></GetPolicyByOperationResult>" + close;
        String verb = op.startsWith("Get") ? "Get" : op.replaceAll("^(Create|Update|Delete|Void).*", "$1");
        String object = op.substring(verb.length()).replaceAll("(List|ByKey)$", "");
        TreeMap<String, Rec> records = store.get(object);
        if (records == null || verb.equals(op))
            throw new Fault("The operation " + op + " is not supported.");
        String result = "<" + op + "Result xmlns:a=\"" + GPDC + "\" xmlns:i=\"" + XSI + "\">";
        synchronized (records) {
            if (op.endsWith("List")) {
                StringBuilder b = new StringBuilder(open + result);
                int count = 0;
                for (Rec record : records.values()) {
                    if (count < 1000 && record.matches(child(operation, "criteria"))) {
                        b.append(record.summary(object + "Summary").toXml("a"));
                        count++;
                    }
                }
                return b + "</" + op + "Result>" + close;
            }
            if (verb.equals("Create")) {
                Rec record = Rec.of(firstElement(operation));
                if (records.containsKey(record.id()))
                    throw new Fault("The " + object + " " + record.id() + " already exists.");
                records.put(record.id(), record);
                return open + close;
            }
            Element keyed = verb.equals("Update") ? firstElement(operation) : child(operation, "key");
            String id = keyed == null ? null : verb.equals("Update") ? Rec.of(keyed).id() : keyed.getElementsByTagNameNS("*", "Id").item(0).getTextContent();
            Rec record = id == null ? null : records.get(id);
            if (record == null)
                throw new Fault("The " + object + " " + id + " was not found.");
            if (op.endsWith("ByKey")) {
                StringBuilder b = new StringBuilder(open + result);
                for (Rec field : record.children)
                    b.append(field.toXml("a"));
                return b + "</" + op + "Result>" + close;
            }
            if (verb.equals("Update"))
                record.merge(Rec.of(keyed));
            else if (verb.equals("Delete"))
                records.remove(id);
            else
                record.set("IsVoided", "true");
            return open + close;
        }
    }

    private String wsdl() {
        StringBuilder messages = new StringBuilder();
        StringBuilder ops = new StringBuilder();
        List<String> names = new ArrayList<String>();
        names.add("GetPolicyByOperation");
        for (String object : TYPES.keySet())
            for (String op : new String[] { "Get%sList", "Get%sByKey", "Create%s", "Update%s", "Delete%s" })
                names.add(String.format(op, object));
        for (String op : names) {
            messages.append("<wsdl:message name=\"DynamicsGP_" + op + "_InputMessage\"><wsdl:part name=\"parameters\" element=\"tns:" + op + "\"/></wsdl:message>")
                    .append("<wsdl:message name=\"DynamicsGP_" + op + "_OutputMessage\"><wsdl:part name=\"parameters\" element=\"tns:" + op + "Response\"/></wsdl:message>");
            ops.append("<wsdl:operation name=\"" + op + "\"><wsdl:input message=\"tns:DynamicsGP_" + op + "_InputMessage\"/><wsdl:output message=\"tns:DynamicsGP_" + op + "_OutputMessage\"/></wsdl:operation>");
        }
        String base = getUrl() + "/GPService?xsd=xsd";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><wsdl:definitions name=\"DynamicsGPService\" targetNamespace=\"" + GPNS + "\" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:tns=\"" + GPNS
                + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><wsdl:types><xsd:schema targetNamespace=\"" + GPNS + "/Imports\"><xsd:import schemaLocation=\"" + base + "0\" namespace=\"" + GPNS
                + "\"/><xsd:import schemaLocation=\"" + base + "1\" namespace=\"" + GPDC + "\"/><xsd:import schemaLocation=\"" + base + "2\" namespace=\"" + COMMON + "\"/></xsd:schema></wsdl:types>"
                + messages + "<wsdl:portType name=\"DynamicsGP\">" + ops + "</wsdl:portType></wsdl:definitions>";
    }

    private String xsd(String n) throws Fault {
        String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?><xs:schema elementFormDefault=\"qualified\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:gp=\"" + GPDC + "\" xmlns:c=\"" + COMMON + "\" ";
        if (n.equals("1"))
            return head + "targetNamespace=\"" + GPDC + "\" xmlns:tns=\"" + GPDC + "\">" + imports(COMMON, "2") + String.join("", TYPES.values()) + "</xs:schema>";
        if (n.equals("2"))
            return head + "targetNamespace=\"" + COMMON + "\" xmlns:tns=\"" + COMMON + "\">" + COMMON_XSD + "</xs:schema>";
        if (!n.equals("0"))
            throw new Fault("No schema xsd" + n + ".");
        String el = "<xs:element minOccurs=\"0\" name=\"%s\" nillable=\"true\" type=\"%s\"/>";
        StringBuilder b = new StringBuilder(head + "targetNamespace=\"" + GPNS + "\" xmlns:tns=\"" + GPNS + "\">" + imports(GPDC, "1") + imports(COMMON, "2"));
        b.append(element("GetPolicyByOperation", String.format(el, "operation", "xs:string") + String.format(el, "context", "c:Context")))
                .append(element("GetPolicyByOperationResponse", String.format(el, "GetPolicyByOperationResult", "c:Policy")));
        for (String x : TYPES.keySet()) {
            String context = String.format(el, "context", "c:Context");
            String policy = String.format(el, "policy", "c:Policy");
            String key = String.format(el, "key", "gp:" + x + "Key");
            String record = String.format(el, Character.toLowerCase(x.charAt(0)) + x.substring(1), "gp:" + x);
            b.append(element("Get" + x + "List", String.format(el, "criteria", "gp:" + x + "Criteria") + context))
                    .append(element("Get" + x + "ListResponse", String.format(el, "Get" + x + "ListResult", "gp:ArrayOf" + x + "Summary")))
                    .append(element("Get" + x + "ByKey", key + context))
                    .append(element("Get" + x + "ByKeyResponse", String.format(el, "Get" + x + "ByKeyResult", "gp:" + x)));
            for (String verb : new String[] { "Create", "Update", "Delete" })
                b.append(element(verb + x, (verb.equals("Delete") ? key : record) + context + policy)).append(element(verb + x + "Response", ""));
        }
        return b + "</xs:schema>";
    }

    private String imports(String namespace, String n) {
        return "<xs:import namespace=\"" + namespace + "\" schemaLocation=\"" + getUrl() + "/GPService?xsd=xsd" + n + "\"/>";
    }

    private static String element(String name, String sequence) {
        return "<xs:element name=\"" + name + "\"><xs:complexType><xs:sequence>" + sequence + "</xs:sequence></xs:complexType></xs:element>";
    }

    // ---- XML and crypto helpers (JDK only, independent of the client's own code) ----

    private static Document parse(String xml, boolean namespaceAware) throws Fault {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(namespaceAware);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new Fault("The message is not well-formed XML: " + e.getMessage());
        }
    }

    private static String serialize(Node node) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(node), new StreamResult(out));
        return out.toString();
    }

    private static String c14n(String xml) throws Exception {
        TransformService c = TransformService.getInstance(CanonicalizationMethod.EXCLUSIVE, "DOM");
        c.init(null);
        InputStream in = ((OctetStreamData) c.transform(new OctetStreamData(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))), null)).getOctetStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Element first(Document doc, String ns, String name) throws Fault {
        Node n = doc.getElementsByTagNameNS(ns, name).item(0);
        if (n == null)
            throw new Fault("The message has no " + name + ".");
        return (Element) n;
    }

    static Element child(Element parent, String localName) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && localName.equals(name(n)))
                return (Element) n;
        return null;
    }

    static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        return null;
    }

    static String name(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().substring(n.getNodeName().indexOf(':') + 1);
    }

    private static String cipherValue(Element encryptedData) {
        return child(child(encryptedData, "CipherData"), "CipherValue").getTextContent();
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    /** P_SHA1(secret, seed), the first length bytes. */
    static byte[] pSha1(byte[] secret, byte[] seed, int length) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] a = mac.doFinal(seed); out.size() < length; a = mac.doFinal(a))
            out.write(mac.doFinal(ByteArrays.concat(a, seed)));
        byte[] r = new byte[length];
        System.arraycopy(out.toByteArray(), 0, r, 0, length);
        return r;
    }

    private String encrypt(String text, byte[] key) throws Exception {
        byte[] iv = randomBytes(16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(ByteArrays.concat(iv, c.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    }

    private static String decrypt(String b64, byte[] key) throws Exception {
        byte[] data = StringUtils.decodeBase64(b64);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return new String(c.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A SOAP fault: HTTP 500 with ExceptionDetail/Message. */
    static class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }

    /** A stored GP object: a tree of named elements, leaves holding text. */
    static class Rec {
        final String name;
        String text;
        final List<Rec> children = new ArrayList<Rec>();

        Rec(String name, String text) {
            this.name = name;
            this.text = text;
        }

        static Rec of(Element e) {
            Rec r = new Rec(name(e), null);
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    r.children.add(of((Element) n));
            if (r.children.isEmpty())
                r.text = e.getTextContent();
            return r;
        }

        Rec child(String childName) {
            for (Rec c : children)
                if (c.name.equals(childName))
                    return c;
            return null;
        }

        String id() {
            Rec key = child("Key");
            return key == null || key.child("Id") == null ? null : key.child("Id").text;
        }

        void set(String field, String value) {
            Rec c = child(field);
            if (c == null)
                children.add(c = new Rec(field, null));
            c.text = value;
        }

        /** Replaces the top-level fields that update names. */
        void merge(Rec update) {
            for (Rec field : update.children) {
                Rec old = child(field.name);
                if (old == null)
                    children.add(field);
                else
                    children.set(children.indexOf(old), field);
            }
        }

        Rec summary(String summaryName) {
            Rec s = new Rec(summaryName, null);
            for (Rec c : children)
                if (c.children.isEmpty() || c.name.equals("Key"))
                    s.children.add(c);
            return s;
        }

        /** The text of the field a criteria element names: a leaf, or Id for the key's Id. */
        String field(String fieldName) {
            Rec c = child(fieldName);
            return c != null && c.children.isEmpty() ? c.text : fieldName.equals("Id") ? id() : null;
        }

        boolean matches(Element criteria) {
            for (Node f = criteria == null ? null : criteria.getFirstChild(); f != null; f = f.getNextSibling()) {
                if (!(f instanceof Element) || !GPDC.equals(f.getNamespaceURI()))
                    continue;
                String value = field(name(f));
                for (Node r = f.getFirstChild(); r != null; r = r.getNextSibling()) {
                    if (!(r instanceof Element) || "true".equals(((Element) r).getAttributeNS(XSI, "nil")))
                        continue;
                    String bound = r.getTextContent();
                    // Every bound is compared as text in this stub, so a Balance of 75 counts as
                    // greater than a bound of 100 because '7' sorts after '1'. The real service
                    // compares decimal fields by value.
                    int cmp = value == null ? -1 : value.compareTo(bound);
                    boolean ok;
                    switch (name(r)) {
                        case "EqualValue": ok = cmp == 0 && value != null; break;
                        case "NotEqualValue": ok = value == null || cmp != 0; break;
                        case "Like": ok = value != null && value.toLowerCase().matches(
                                ("\\Q" + bound.toLowerCase() + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q")); break;
                        case "From": ok = value != null && cmp >= 0; break;
                        case "To": ok = value != null && cmp <= 0; break;
                        case "GreaterThan": ok = value != null && cmp > 0; break;
                        case "LessThan": ok = value != null && cmp < 0; break;
                        default: ok = true;
                    }
                    if (!ok)
                        return false;
                }
            }
            return true;
        }

        String toXml(String prefix) {
            StringBuilder b = new StringBuilder("<" + prefix + ":" + name + ">");
            if (children.isEmpty() && text != null)
                b.append(StringUtils.escapeXml(text));
            for (Rec c : children)
                b.append(c.toXml(prefix));
            return b + "</" + prefix + ":" + name + ">";
        }
    }
}
