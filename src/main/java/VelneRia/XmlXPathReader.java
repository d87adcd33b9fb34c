/*
 * The constructor parses the text into a DOM that is not namespace aware, so node names keep their
 * prefixes as written. It then records every xmlns declaration in depth-first document order. find
 * walks the path steps down from the Document node. select stores the element for getText, and
 * getXmlOf serializes an element's children. A parse failure or a missing path throws
 * CryptoException "500".
 */
package VelneRia;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML document by simple absolute paths such as "/Envelope/Body/Fault" or
 * "/a/b[2]/c": [n] counts same-named siblings from 1, a step without a prefix matches the local
 * name and a step with a prefix ("s:Body") the name as written. Prefixes are not resolved, so
 * fragments with undeclared prefixes read too.
 */
public class XmlXPathReader {
    private final Document document;
    /**
     * Duplicates are kept: a prefix declared on two elements appears twice, in pre-order.
     */
    private final List<String[]> namespaces = new ArrayList<String[]>();
    /**
     * Null until select succeeds, so getText before a successful select throws
     * NullPointerException.
     */
    private Element selected;

    public XmlXPathReader(Object options, String xml) throws CryptoException {
        // parse returns the root, and its owner document is kept so that find can start above it
        // and the first step matches the root itself.
        document = parse(xml, false).getOwnerDocument();
        collectNamespaces(document.getDocumentElement());
    }

    /**
     * The root element of xml.
     */
    static Element parse(String xml, boolean namespaceAware) throws CryptoException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness, getNodeName keeps prefixes for matches, and undeclared
            // prefixes do not fail the parse.
            factory.setNamespaceAware(namespaceAware);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new CryptoException("500", "Invalid XML: " + StringUtils.describe(e), e);
        }
    }

    private void collectNamespaces(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.item(i).getNodeName();
            if (name.equals("xmlns") || name.startsWith("xmlns:"))
                namespaces.add(new String[] { name.equals("xmlns") ? "" : name.substring(6), attributes.item(i).getNodeValue() });
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element)
                collectNamespaces((Element) child);
    }

    public int getNamespaceCount() {
        return namespaces.size();
    }

    public String getNamespaceUri(int i) {
        return namespaces.get(i)[1];
    }

    public String getNamespacePrefix(int i) {
        return namespaces.get(i)[0];
    }

    private Element find(String path) {
        Node current = document;
        // The leading '/' gives an empty first step, which is skipped; "//" is skipped the same
        // way, so "/a//b" reads as "/a/b".
        for (String step : path.split("/")) {
            if (step.isEmpty())
                continue;
            int index = 1;
            if (step.endsWith("]")) {
                // "b[2]" gives index 2 and step "b"; a non-numeric index throws
                // NumberFormatException, and 0 or below never reaches zero, so nothing is found.
                index = Integer.parseInt(step.substring(step.indexOf('[') + 1, step.length() - 1));
                step = step.substring(0, step.indexOf('['));
            }
            Node found = null;
            // Only direct children are searched; each matching sibling decrements index, so with
            // "b[2]" the second matching b brings it to 0 and is taken.
            for (Node child = current.getFirstChild(); child != null && found == null; child = child.getNextSibling())
                if (child instanceof Element && matches(child.getNodeName(), step) && --index == 0)
                    found = child;
            if (found == null)
                return null;
            current = found;
        }
        // An empty path or "/" leaves current at the Document, which gives null.
        return current instanceof Element ? (Element) current : null;
    }

    private static boolean matches(String name, String step) {
        // Without a colon the step is compared with the part after the first colon: "s:Body" and
        // "Body" both match "Body"; "s:Body" matches only "s:Body".
        return step.indexOf(':') >= 0 ? name.equals(step) : name.substring(name.indexOf(':') + 1).equals(step);
    }

    public boolean exists(String path) {
        return find(path) != null;
    }

    public void select(String path) throws CryptoException {
        Element element = find(path);
        if (element == null)
            throw new CryptoException("500", "No element at " + path);
        selected = element;
    }

    /**
     * The text of the selected element.
     */
    public String getText() {
        // This is the concatenated text of all descendants, with the markup dropped.
        return selected.getTextContent();
    }

    /**
     * The XML of the content of the element at path.
     */
    public String getXmlOf(String path) throws CryptoException {
        Element element = find(path);
        if (element == null)
            throw new CryptoException("500", "No element at " + path);
        return contentXml(element);
    }

    /**
     * The XML of the content of element: each child node, without an XML declaration.
     */
    static String contentXml(Element element) throws CryptoException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Without this, the output of each child would begin with its own declaration.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            // One transformer writes every child node, including text and comments, into the same
            // writer; an element with no children gives "".
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
                transformer.transform(new DOMSource(child), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new CryptoException("500", StringUtils.describe(e), e);
        }
    }
}
