/*
 * Event-driven reader that collects the structure of a WSDL document, with either a definitions or
 * a description root, into WsdlElement trees. The XmlStreamReader built in the constructor
 * receives this object as listener; startElement and endElement keep a slash-separated path of
 * local element names, and startElement compares that path to decide whether to record a message,
 * port type, interface, binding, service, port or endpoint, attaching children to the last parent
 * recorded. Namespace declarations, the target namespace and schema imports are gathered along the
 * way. Input goes through parseString or parseChars, which report and rethrow any error set while
 * feeding.
 */
package VelneRia;

import java.util.Hashtable;
import java.util.Vector;

public class WsdlParser extends XmlReaderBase implements XmlEventHandler {

        /**
         * Current element path such as "/definitions/message/part", grown in startElement and
         * trimmed in endElement.
         */
        private StringBuilder path = null;
        /**
         * Namespace value to the attribute name that declared it; a later declaration of the same
         * value replaces the earlier one.
         */
        private Hashtable<String,String> namespaces = null;
        /**
         * Namespace value to every attribute name that declared it, in document order, duplicates
         * included.
         */
        private Hashtable<String,Vector<String>> namespaceUris = null;
        /**
         * Schema import namespace to its location; a repeated namespace keeps the last location
         * seen.
         */
        private Hashtable<String,String> schemaImports = null;
        private Vector<WsdlElement> messages = null;
        private Vector<WsdlElement> portTypes = null;
        private Vector<WsdlElement> interfaces = null;
        private Vector<WsdlElement> bindings = null;
        private Vector<WsdlElement> services = null;
        private String targetNamespace = null;

        public WsdlParser(RequestContext session, ParseSettings settings, ParseListener listener)
                        throws CryptoException {
                super(session, settings, listener);

                // The inherited attributes field holds the stream reader, which is both the parser
                // fed with input and the source of attributes for the element currently being
                // started.
                attributes = new XmlStreamReader(this);
                path = new StringBuilder();
                namespaces = new Hashtable<String,String>();
                namespaceUris = new Hashtable<String,Vector<String>>();
                schemaImports = new Hashtable<String,String>();
                messages = new Vector<WsdlElement>();
                portTypes = new Vector<WsdlElement>();
                interfaces = new Vector<WsdlElement>();
                bindings = new Vector<WsdlElement>();
                services = new Vector<WsdlElement>();

                attributes.setListener(this);
                // Namespace processing is off, so element names arrive with their prefixes and are
                // stripped by localName.
                attributes.setNamespaceAware(false);
                attributes.setValidating(false);
        }

        public void parseString(String xml) throws CryptoException {
                // Feeds the whole string in one call.
                char[] chars = xml.toCharArray();
                parseChars(chars, 0, chars.length);
        }

        public void parseChars(char[] data, int offset, int length) throws CryptoException {
                attributes.feed(data, offset, length);

                // The error is checked only after the feed returns; the handler is told first,
                // then a non-CryptoException is wrapped with code "500" and its description.
                if (error != null) {
                        handler.handleError(error);

                        if (error instanceof CryptoException)
                                throw (CryptoException) error;
                        else
                                throw new CryptoException("500", StringUtils.describe(error), error);
                }
        }

        /**
         * The live vector is returned, so changes made by the caller alter the parser's own
         * results.
         */
        public Vector<WsdlElement> getMessages() {
                return messages;
        } // END getMessages

        public Vector<WsdlElement> getPortTypes() {
                return portTypes;
        } // END getPortTypes

        public Hashtable<String,String> getSchemaImports() {
                return schemaImports;
        } // END getSchemaImports

        /**
         * Document, error, entity, CDATA, comment, doctype and notation events are ignored.
         */
        @Override
        public void onStartDocument(String systemId) {
        }

        @Override
        public void onEndDocument(String systemId) {
        }

        @Override
        public void onError(int lineNumber, String message) {
        }

        @Override
        public void onEntity(String name, String[] data) {
        }

        @Override
        public void onStartCdata(String data) {
        }

        @Override
        public void onEndCdata(String data) {
        }

        @Override
        public void onComment(String data) {
        }

        @Override
        public void onDoctype(String name, String publicId) {
        }

        @Override
        public void onNotation(String name, String data) {
        }

        @Override
        public void startElement(String namespace, String localName, String name, boolean declared) {
                // The prefix is stripped, e.g. "wsdl:message" becomes "message", so the paths
                // below work for any prefix.
                String lName = localName(name);

                // Appended before matching, so every path test below includes the element being
                // started.
                path.append("/" + lName);

                // scan for our namespace and uri
                for (int i = 0; i < attributes.getLength(); i++) {
                        // Only attributes with the "xmlns" prefix are recorded as namespace
                        // declarations.
                        if ("xmlns".equals(attributes.getPrefix(i))) {
                                namespaces.put(attributes.getValue(i), attributes.getName(i));

                                if (!namespaceUris.containsKey(attributes.getValue(i)))
                                        namespaceUris.put(attributes.getValue(i), new Vector<String>());

                                namespaceUris.get(attributes.getValue(i)).add(attributes.getName(i));
                        }

                        // indexOf at 0 plus equal length means the path equals the string exactly;
                        // the test sits inside the attribute loop, so it runs once per attribute.
                        if (path.indexOf("/definitions") == 0 && path.length() == "/definitions".length()) {
                                if ("targetNamespace".equals(attributes.getName(i)))
                                        targetNamespace = attributes.getValue(i);
                        }
                                // Also inside the attribute loop, so an import element stores the
                                // same namespace and location pair once for each of its
                                // attributes.
                                if (path.indexOf("/definitions/types/schema/import") == 0
                                                && path.length() == "/definitions/types/schema/import".length()) {
                                        // getAttributeValue returns "" for a missing attribute,
                                        // which the empty checks below turn into a skip.
                                        String schemaNS = getAttributeValue(attributes, "namespace");
                                        String schemaLoc = getAttributeValue(attributes, "schemaLocation");

                                        if (!StringUtils.isEmpty(schemaNS) && !StringUtils.isEmpty(schemaLoc))
                                                schemaImports.put(schemaNS, schemaLoc);
                                }

                        // Same target namespace capture for a description root.
                        if (path.indexOf("/description") == 0 && path.length() == "/description".length()) {
                                if ("targetNamespace".equals(attributes.getName(i)))
                                        targetNamespace = attributes.getValue(i);
                        }
                                if (path.indexOf("/description/types/schema/import") == 0
                                                && path.length() == "/description/types/schema/import".length()) {
                                        String schemaNS = getAttributeValue(attributes, "namespace");
                                        // Under a description root the import location is read
                                        // from "location" rather than "schemaLocation".
                                        String schemaLoc = getAttributeValue(attributes, "location");

                                        if (!StringUtils.isEmpty(schemaNS) && !StringUtils.isEmpty(schemaLoc))
                                                schemaImports.put(schemaNS, schemaLoc);
                                }
                }

                // The chain is else-if, so each element lands in at most one branch; a parent test
                // with exact length does not catch its descendants.
                if (path.indexOf("/definitions/message") == 0 && path.length() == "/definitions/message".length()) {
                        WsdlElement message = new WsdlElement();
                        message.name = getAttributeValue(attributes, "name");
                        messages.add(message);
                } else if (path.indexOf("/definitions/message/part") == 0
                                && path.length() == "/definitions/message/part".length()) {
                        // A part attaches to the most recent message; lastElement throws if no
                        // message was recorded before it.
                        WsdlElement message = messages.lastElement();
                        WsdlElement part = new WsdlElement();
                        part.name = "part";

                        int numAtts = attributes.getLength();
                        for (int i = 0; i < numAtts; i++) {
                                part.attributes.put(attributes.getName(i), attributes.getValue(i));
                        }

                        message.children.add(part);
                } else if (path.indexOf("/definitions/portType") == 0
                                && path.length() == "/definitions/portType".length()) {
                        WsdlElement portType = new WsdlElement();
                        portType.name = getAttributeValue(attributes, "name");
                        portTypes.add(portType);
                } else if (path.indexOf("/definitions/portType/operation") == 0) {
                        WsdlElement portType = portTypes.lastElement();
                        if (path.length() == "/definitions/portType/operation".length()) {
                                WsdlElement operation = new WsdlElement();
                                operation.name = getAttributeValue(attributes, "name");
                                portType.children.add(operation);
                        } else if (path.length() > "/definitions/portType/operation".length()) {
                                // Every deeper element, whatever its depth, becomes a flat child
                                // of the last operation, named by its local name with all
                                // attributes copied.
                                WsdlElement operation = portType.children.lastElement();
                                WsdlElement child = new WsdlElement();
                                child.name = lName;

                                int numAtts = attributes.getLength();
                                for (int i = 0; i < numAtts; i++) {
                                        child.attributes.put(attributes.getName(i), attributes.getValue(i));
                                }

                                operation.children.add(child);
                        }
                } else if (path.indexOf("/description/interface") == 0
                                && path.length() == "/description/interface".length()) {
                        WsdlElement wsdlInterface = new WsdlElement();
                        wsdlInterface.name = getAttributeValue(attributes, "name");
                        interfaces.add(wsdlInterface);
                } else if (path.indexOf("/description/interface/operation") == 0) {
                        // Same handling as port type operations, for description interfaces.
                        WsdlElement wsdlInterface = interfaces.lastElement();
                        if (path.length() == "/description/interface/operation".length()) {
                                WsdlElement operation = new WsdlElement();
                                operation.name = getAttributeValue(attributes, "name");
                                wsdlInterface.children.add(operation);
                        } else if (path.length() > "/description/interface/operation".length()) {
                                WsdlElement operation = wsdlInterface.children.lastElement();
                                WsdlElement child = new WsdlElement();
                                child.name = lName;

                                int numAtts = attributes.getLength();
                                for (int i = 0; i < numAtts; i++) {
                                        child.attributes.put(attributes.getName(i), attributes.getValue(i));
                                }

                                operation.children.add(child);
                        }
                } else if (path.indexOf("/definitions/binding") == 0 && path.length() == "/definitions/binding".length()) {
                        WsdlElement binding = new WsdlElement();
                        binding.name = getAttributeValue(attributes, "name");

                        int numAtts = attributes.getLength();
                        for (int i = 0; i < numAtts; i++) {
                                binding.attributes.put(attributes.getName(i), attributes.getValue(i));
                        }

                        bindings.add(binding);
                } else if (path.indexOf("/description/binding") == 0 && path.length() == "/description/binding".length()) {
                        WsdlElement binding = new WsdlElement();
                        binding.name = getAttributeValue(attributes, "name");

                        int numAtts = attributes.getLength();
                        for (int i = 0; i < numAtts; i++) {
                                binding.attributes.put(attributes.getName(i), attributes.getValue(i));
                        }

                        bindings.add(binding);
                } else if (path.indexOf("/definitions/binding/operation") == 0
                                && path.length() == "/definitions/binding/operation".length()) {
                        // Binding operations attach to the last binding recorded, from either
                        // root.
                        WsdlElement binding = bindings.lastElement();
                        WsdlElement operation = new WsdlElement();
                        operation.name = getAttributeValue(attributes, "name");
                        binding.children.add(operation);
                } else if (path.indexOf("/description/binding/operation") == 0
                                && path.length() == "/description/binding/operation".length()) {
                        WsdlElement binding = bindings.lastElement();
                        WsdlElement operation = new WsdlElement();
                        // The operation name comes from the "ref" QName, e.g. "tns:GetQuote" gives
                        // name "GetQuote" and prefix "tns"; a missing ref gives "" for both.
                        operation.name = localName(getAttributeValue(attributes, "ref"));
                        operation.prefix = prefixOf(getAttributeValue(attributes, "ref"));
                        binding.children.add(operation);
                } else if (path.indexOf("/definitions/service") == 0
                                && path.length() == "/definitions/service".length()) {
                        // A definitions service keeps only its name, unlike the description branch
                        // below, which copies all attributes.
                        WsdlElement service = new WsdlElement();
                        service.name = getAttributeValue(attributes, "name");
                        services.add(service);
                } else if (path.indexOf("/description/service") == 0
                                && path.length() == "/description/service".length()) {
                        WsdlElement service = new WsdlElement();
                        service.name = getAttributeValue(attributes, "name");

                        int numAtts = attributes.getLength();
                        for (int i = 0; i < numAtts; i++) {
                                service.attributes.put(attributes.getName(i), attributes.getValue(i));
                        }

                        services.add(service);
                } else if (path.indexOf("/definitions/service/port") == 0
                                && path.length() == "/definitions/service/port".length()) {
                        // Ports attach to the last service and keep all their attributes.
                        WsdlElement service = services.lastElement();
                        WsdlElement port = new WsdlElement();
                        port.name = getAttributeValue(attributes, "name");

                        int numAtts = attributes.getLength();
                        for (int i = 0; i < numAtts; i++) {
                                port.attributes.put(attributes.getName(i), attributes.getValue(i));
                        }

                        service.children.add(port);
                } else if (path.indexOf("/definitions/service/port/address") == 0
                                && path.length() == "/definitions/service/port/address".length()) {
                        // Any element named address under a port, whatever its prefix, copies its
                        // non-empty location onto the last port of the last service.
                        WsdlElement port = services.lastElement().children.lastElement();

                        if (!StringUtils.isEmpty(getAttributeValue(attributes, "location")))
                                port.attributes.put("location", getAttributeValue(attributes, "location"));

                } else if (path.indexOf("/description/service/endpoint") == 0
                                && path.length() == "/description/service/endpoint".length()) {
                        // Description endpoints are stored as port children of the last service,
                        // just like definitions ports.
                        WsdlElement service = services.lastElement();
                        WsdlElement port = new WsdlElement();
                        port.name = getAttributeValue(attributes, "name");

                        int numAtts = attributes.getLength();
                        for (int i = 0; i < numAtts; i++) {
                                port.attributes.put(attributes.getName(i), attributes.getValue(i));
                        }

                        service.children.add(port);
                } // END if service endpoint

                // The base class sees the element only after this class has recorded it.
                super.startElement(namespace, localName, name, declared);
        } // END startElement

        @Override
        public void endElement(String namespace, String localName, String name, boolean required) {

                // Removes "/" plus the local name from the end, e.g. "/definitions/message" ending
                // "message" drops 8 characters and leaves "/definitions"; this relies on start and
                // end names matching.
                String lName = localName(name);

                // remove our name from the path
                path.setLength(path.length() - (lName.length() + 1));

                super.endElement(namespace, localName, name, required);
        } // END endElement

        @Override
        public void onText(String data) {
                // Text is passed through unchanged; this class collects nothing from it.
                super.onText(data);
        } // END onText

        ////
        //// private methods
        ////

        private String localName(String name) {
                // check for unqualified
                if (name.indexOf(':') != -1)
                        return name.substring(name.indexOf(':') + 1);
                else
                        return name;
        } // END localName

        /**
         * Splits at the first colon; an unqualified name gives "", e.g. "GetQuote" has prefix "".
         */
        private String prefixOf(String name) {
                // check for unqualified
                if (name.indexOf(':') != -1)
                        return name.substring(0, name.indexOf(':'));
                else
                        return "";
        } // END prefixOf

        /**
         * Linear search of the current element's attributes for an exact name; the first match
         * wins, and "" comes back when there is none.
         */
        private static String getAttributeValue(XmlStreamReader attributes, String name) {

                // get the attribute
                String attribValue = "";

                for (int index = 0; index < attributes.getLength(); index++) {
                        if (attributes.getName(index).equals(name)) {
                                attribValue = attributes.getValue(index);
                                break;
                        }
                }

                return attribValue;

        } // END getAttributeValue

} // END WsdlParser
