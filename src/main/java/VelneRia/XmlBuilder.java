/*
 * Keeps a tree of named nodes under an unnamed root; each add walks or extends the tree along its
 * path and sets the last node's value, and toString writes the root's children as nested elements
 * in insertion order.
 */
package VelneRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an XML fragment from slash-separated element paths such as "b:Key/b:Id". Paths that
 * share leading elements share those elements; a step "name[n]" selects the n-th (from 0)
 * same-named element at that level, creating it when needed.
 */
public class XmlBuilder {
        private final Node root = new Node(null);
        private boolean formatted = true;

        public void setFormatted(boolean formatted) {
                this.formatted = formatted;
        }

        public void add(String path, String value) {
                add(path, value, true);
        }

        /** With escape false the value is taken as XML and written as it is. */
        public void add(String path, String value, boolean escape) {
                // A leading slash is ignored, so "/a/b" and "a/b" address the same elements.
                String[] steps = StringUtils.split(path.startsWith("/") ? path.substring(1) : path, "/");
                Node node = root;
                for (int i = 0; i < steps.length; i++) {
                        String name = steps[i];
                        int index = -1;
                        // An index is recognized only when '[' is not the first character;
                        // non-numeric text inside the brackets throws NumberFormatException.
                        if (name.endsWith("]") && name.indexOf('[') > 0) {
                                index = Integer.parseInt(name.substring(name.indexOf('[') + 1, name.length() - 1));
                                name = name.substring(0, name.indexOf('['));
                        }
                        // The last step without an index always creates a new element, so adding
                        // "a/b" twice gives one a holding two b elements; earlier steps reuse the
                        // first same-named element.
                        node = node.child(name, index, i == steps.length - 1 && index < 0);
                }
                // A null value is stored as empty. A value set on a node that also has children is
                // not written out.
                node.value = value == null ? "" : escape ? StringUtils.escapeXml(value) : value;
        }

        @Override
        public String toString() {
                StringBuilder out = new StringBuilder();
                for (Node child : root.children)
                        child.write(out, formatted ? "" : null);
                return out.toString();
        }

        private static class Node {
                final String name;
                String value = "";
                final List<Node> children = new ArrayList<Node>();

                Node(String name) {
                        this.name = name;
                }

                /**
                 * Finds the index-th child named childName, or the first when index < 0. If it is
                 * missing, creates children until index + 1 same-named ones exist and returns the
                 * last: with one "x" and index 2, two are added and the third is returned.
                 */
                Node child(String childName, int index, boolean always) {
                        int seen = 0;
                        if (!always) {
                                for (Node child : children) {
                                        if (child.name.equals(childName) && (index < 0 || seen++ == index))
                                                return child;
                                }
                        }
                        Node child = null;
                        // With always true, the index is negative, so the loop runs exactly once.
                        for (; always || seen <= Math.max(index, 0); seen++) {
                                child = new Node(childName);
                                children.add(child);
                                always = false;
                        }
                        return child;
                }

                void write(StringBuilder out, String indent) {
                        if (indent != null)
                                out.append(indent);
                        // Names are written as given, without escaping.
                        out.append('<').append(name).append('>');
                        if (children.isEmpty()) {
                                out.append(value);
                        } else {
                                if (indent != null)
                                        out.append("\r\n");
                                for (Node child : children)
                                        child.write(out, indent == null ? null : indent + "  ");
                                if (indent != null)
                                        out.append(indent);
                        }
                        out.append("</").append(name).append('>');
                        if (indent != null)
                                out.append("\r\n");
                }
        }
}
