/*
 * Copies a DOM element into a tree of plain nodes that ResponseRecordSet walks to build rows. The
 * constructor recurses over element children only, so text, comments and other non-element nodes
 * between them are dropped. Attributes whose name starts with xmlns are skipped, so namespace
 * declarations never become fields. A node with no element children keeps its whole text content
 * and leaves xml empty; otherwise text stays empty and xml holds the content as
 * XmlXPathReader.contentXml renders it.
 */
package VelneRia;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An element of a service response: its local name, attributes, child elements and, for a leaf,
 * its text; a non-leaf also keeps the XML of its content.
 */
public class ResponseNode {
        public String name;
        public String text = "";
        public String xml = "";
        private final Vector<ResponseNode> children = new Vector<ResponseNode>();
        private final Vector<String> attributeNames = new Vector<String>();
        private final Vector<String> attributeValues = new Vector<String>();

        public ResponseNode(Element element) throws CryptoException {
                // Local name is null for nodes built without namespace awareness, so the qualified
                // node name is the fallback.
                name = element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
                NamedNodeMap attrs = element.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                        Node attr = attrs.item(i);
                        // Attribute names and values are kept in two parallel lists, so position i
                        // of one always belongs with position i of the other.
                        if (!attr.getNodeName().startsWith("xmlns")) {
                                attributeNames.add(attr.getLocalName() != null ? attr.getLocalName() : attr.getNodeName());
                                attributeValues.add(attr.getNodeValue());
                        }
                }
                for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                        if (child instanceof Element)
                                children.add(new ResponseNode((Element) child));
                }
                if (children.isEmpty()) {
                        text = element.getTextContent();
                } else {
                        xml = XmlXPathReader.contentXml(element);
                }
        }

        public Vector<ResponseNode> getChildren() {
                return children;
        }

        public ResponseNode getChild(int i) {
                return children.get(i);
        }

        /**
         * The number of earlier siblings that share child i's name: 0 for the first of a name.
         */
        public int getChildIndex(int i) {
                // Worked example: for children named a, b, a, a, getChildIndex(3) counts positions
                // 0 and 2 and returns 2; each call rescans the earlier siblings.
                int index = 0;
                for (int j = 0; j < i; j++) {
                        if (children.get(j).name.equals(children.get(i).name))
                                index++;
                }
                return index;
        }

        public Vector<String> getAttributeNames() {
                return attributeNames;
        }

        public Vector<String> getAttributeValues() {
                return attributeValues;
        }
}
