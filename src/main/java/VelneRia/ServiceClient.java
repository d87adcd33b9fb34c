/*
 * Loads service metadata once per url and caches it in static fields shared by every instance.
 * load fetches the WSDL and hands it to WsdlParser, then reads each imported schema recursively.
 * complexType and element build SchemaElement trees, while link queues type references that load
 * resolves only after every schema is read, so references to types defined later or in another
 * file are still found. The new map and message list replace the static ones only at the end, so a
 * failed fetch leaves the earlier cache in place.
 */
package VelneRia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the service description of a GP web service: its WSDL messages and the element and type
 * definitions of the XML schemas the WSDL imports. The results are kept in static maps, keyed by
 * namespace URI and local name ("ns:Customer").
 */
public class ServiceClient {
        private static final String XSD = "http://www.w3.org/2001/XMLSchema";
        /**
         * Keys are the schema's targetNamespace, a colon, then the local name; callers get the
         * live table, not a copy.
         */
        private static Hashtable<String,SchemaElement> schemaElements = new Hashtable<String,SchemaElement>();
        private static Vector<WsdlElement> messages = new Vector<WsdlElement>();
        /**
         * Url whose metadata the static fields hold; null until the first load completes.
         */
        private static String loadedUrl = null;

        private final ConnectionInfo connection;
        /**
         * Pending type references, each pairing an element with the key of its type; they are
         * resolved at the end of load and are kept by this instance between calls.
         */
        private final List<Object[]> links = new ArrayList<Object[]>();

        public ServiceClient(ConnectionInfo connection) {
                this.connection = connection;
        }

        public static Hashtable<String,SchemaElement> getSchemaElements() {
                return schemaElements;
        }

        public static Vector<WsdlElement> getMessages() {
                return messages;
        }

        /**
         * Fetches the WSDL at the service url and every schema it imports, unless that url is
         * already loaded.
         */
        public void load(RequestContext context, QueryContext row) throws CryptoException {
                String url = DynamicsGpOperation.normalizeUrl(context.getProperty("url"));
                // A matching url skips the reload only when the cached map is non-empty, so a
                // service whose schemas define nothing is fetched again on every call.
                if (url.equals(loadedUrl) && !schemaElements.isEmpty())
                        return;
                // Errors the parser reports to this listener are dropped, so parsing goes on past
                // them.
                WsdlParser parser = new WsdlParser(context, new ParseSettings(), new ParseListener() {
                        @Override
                        public void handleError(Exception e) {
                        }
                });
                parser.parseString(fetch(url + "?wsdl"));
                Hashtable<String,SchemaElement> map = new Hashtable<String,SchemaElement>();
                Set<String> seen = new HashSet<String>();
                for (String location : parser.getSchemaImports().values())
                        readSchema(location, map, seen);
                // A link whose key is not in the map leaves type null, but dataType and
                // referenceName still name the type.
                for (Object[] link : links) {
                        SchemaElement target = map.get((String) link[1]);
                        if (target != null)
                                ((SchemaElement) link[0]).type = target;
                }
                // These assignments come last so that a fetch failure above, thrown as
                // MetadataException, never leaves a half-built cache.
                schemaElements = map;
                messages = parser.getMessages();
                loadedUrl = url;
        }

        private String fetch(String location) throws CryptoException {
                try {
                        HttpRequest request = new HttpRequest(location, null);
                        request.setProxy(connection == null ? null : connection.getProxy());
                        return new HttpResponseReader().execute(new HttpConnection(request));
                } catch (Exception ex) {
                        // Any failure in building, sending or reading the request is wrapped in
                        // MetadataException naming the location.
                        throw new MetadataException("Could not read the service description at " + location + ": "
                                        + StringUtils.describe(ex));
                }
        }

        private void readSchema(String location, Hashtable<String,SchemaElement> map, Set<String> seen)
                        throws CryptoException {
                // seen stops schemas that import each other from recursing forever and reads each
                // location only once per load.
                if (!seen.add(location))
                        return;
                Element root = XmlXPathReader.parse(fetch(location), true);
                // Without a targetNamespace the namespace is empty, giving keys such as :Customer.
                String ns = root.getAttribute("targetNamespace");
                for (Element child : children(root)) {
                        String name = child.getAttribute("name");
                        // An import with no schemaLocation is ignored.
                        if (child.getLocalName().equals("import") && !child.getAttribute("schemaLocation").isEmpty()) {
                                readSchema(child.getAttribute("schemaLocation"), map, seen);
                        } else if (child.getLocalName().equals("complexType")) {
                                // A named complexType always replaces the entry under its key,
                                // while an element with an inline complexType is added only if the
                                // key is still free, so the named type wins whichever comes first.
                                map.put(ns + ":" + name, complexType(ns, name, child));
                        } else if (child.getLocalName().equals("element") && first(child, "complexType") != null
                                        && !map.containsKey(ns + ":" + name)) {
                                map.put(ns + ":" + name, complexType(ns, name, first(child, "complexType")));
                        }
                }
        }

        /**
         * Builds a complex element from a complexType node: the elements of its sequence, or of its
         * extension's sequence, whose base becomes the linked type.
         */
        private ComplexElement complexType(String ns, String name, Element node) {
                ComplexElement result = new ComplexElement();
                result.name = name;
                result.namespace = ns;
                Element content = first(node, "complexContent");
                Element extension = content == null ? null : first(content, "extension");
                // With an extension, the base becomes the linked type, and the sequence is looked
                // for inside the extension instead of directly under the complexType.
                if (extension != null) {
                        link(result, extension, extension.getAttribute("base"));
                        node = extension;
                }
                // Only a sequence is read, so choice or all groups yield no children.
                Element sequence = first(node, "sequence");
                if (sequence != null) {
                        for (Element child : children(sequence)) {
                                if (child.getLocalName().equals("element"))
                                        result.children.add(element(ns, child));
                        }
                }
                return result;
        }

        private SchemaElement element(String ns, Element node) {
                String name = node.getAttribute("name");
                Element inner = first(node, "complexType");
                // An element with an inline complexType becomes a full ComplexElement whose
                // children come from that inner type.
                SchemaElement result = inner == null ? new SchemaElement() : complexType(ns, name, inner);
                result.name = name;
                result.namespace = ns;
                // maxOccurs stays 1 when the attribute is absent; other values, including
                // unbounded, are kept as text.
                if (!node.getAttribute("maxOccurs").isEmpty())
                        result.maxOccurs = node.getAttribute("maxOccurs");
                if (!node.getAttribute("type").isEmpty())
                        link(result, node, node.getAttribute("type"));
                return result;
        }

        /**
         * Records the local part of a qualified type name and the key of the type to link to once
         * all schemas are read.
         */
        private void link(SchemaElement element, Element node, String qname) {
                // Example: b:Customer gives local part Customer and looks up the namespace bound
                // to prefix b at this node; an unprefixed name looks up the default namespace.
                // Names in the XML Schema namespace, the built-in types, get no link and keep type
                // null.
                int colon = qname.indexOf(':');
                String local = qname.substring(colon + 1);
                String uri = node.lookupNamespaceURI(colon < 0 ? null : qname.substring(0, colon));
                element.dataType = local;
                element.referenceName = local;
                if (!XSD.equals(uri))
                        links.add(new Object[] { element, uri + ":" + local });
        }

        private static Element first(Element node, String localName) {
                // Returns the first matching child in document order; later children with the same
                // name are ignored.
                for (Element child : children(node)) {
                        if (child.getLocalName().equals(localName))
                                return child;
                }
                return null;
        }

        private static List<Element> children(Element node) {
                List<Element> result = new ArrayList<Element>();
                for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                        // Only children in the XML Schema namespace are returned, so first and the
                        // loops above see schema constructs alone, which also keeps getLocalName
                        // non-null for them.
                        if (child instanceof Element && XSD.equals(child.getNamespaceURI()))
                                result.add((Element) child);
                }
                return result;
        }
}
