/*
 * feed walks the text with the cursor pos and keeps a stack of open element names, so it can match
 * end tags and find a second root. section reads delimited constructs such as comments, CDATA,
 * processing instructions and doctypes. startTag fills the attribute list and reports each
 * attribute or namespace declaration as it goes. error records the failure and the line, which
 * stops the loop. parse wraps feed and turns a failure into an exception after the handler has
 * already seen onParseError.
 */
package VelneRia;

import java.util.ArrayList;
import java.util.List;

/**
 * A small XML tokenizer that pushes events to an XmlEventHandler. Text and attribute values are
 * passed on as written (entities stay encoded), so a handler can write the document back
 * unchanged. The attributes of the current start tag are read through getLength, getPrefix,
 * getName and getValue. When namespace aware, xmlns attributes become namespace declarations,
 * counted over the whole document; otherwise they stay attributes (prefix "xmlns").
 */
public class XmlStreamReader {
    private XmlEventHandler handler;
    private boolean namespaceAware = true;
    /**
     * Each entry is {prefix, local name, value}; startTag clears it, so it only ever holds the
     * most recent start tag's attributes, also after later end tags.
     */
    private final List<String[]> attributes = new ArrayList<String[]>();
    /**
     * Each entry is {declared prefix, "" for the default, uri}; nothing clears it, so repeated
     * feed calls keep adding to it.
     */
    private final List<String[]> namespaces = new ArrayList<String[]>();
    private String text;
    private int pos;
    /**
     * Set only by error; the main loop stops as soon as it is true.
     */
    private boolean failed;

    public XmlStreamReader(XmlEventHandler handler) {
        this.handler = handler;
    }

    public void setListener(XmlEventHandler handler) {
        this.handler = handler;
    }

    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }

    /**
     * Validation is not supported; the setting is ignored.
     */
    public void setValidating(boolean validating) {
    }

    public int getLength() {
        return attributes.size();
    }

    public String getPrefix(int i) {
        return attributes.get(i)[0];
    }

    public String getName(int i) {
        return attributes.get(i)[1];
    }

    public String getValue(int i) {
        return attributes.get(i)[2];
    }

    public int getNamespaceDeclCount() {
        return namespaces.size();
    }

    public String getNamespacePrefix(int i) {
        return namespaces.get(i)[0];
    }

    public String getNamespaceUri(int i) {
        return namespaces.get(i)[1];
    }

    /**
     * Reads a whole document; malformed markup is reported to the handler and thrown.
     */
    public void parse(String xml) throws CryptoException {
        feed(xml.toCharArray(), 0, xml.length());
        if (failed)
            throw new CryptoException("500", "Malformed XML.");
    }

    /**
     * Reads the given characters as a document; malformed markup is reported to the handler's
     * onParseError, and reading stops there.
     */
    public void feed(char[] data, int offset, int length) {
        text = new String(data, offset, length);
        pos = 0;
        failed = false;
        // Names are pushed as written, prefix included, and an end tag must equal the top entry
        // exactly.
        List<String> open = new ArrayList<String>();
        boolean rootSeen = false;
        while (pos < text.length() && !failed) {
            int lt = text.indexOf('<', pos);
            if (lt != pos) {
                String chars = text.substring(pos, lt < 0 ? text.length() : lt);
                // Whitespace between top-level constructs is dropped, but any other text there
                // fails: "  <a/>" reads, "x<a/>" does not.
                if (open.isEmpty() && !chars.trim().isEmpty()) {
                    error("Text outside the root element.");
                    break;
                }
                // Text inside elements is passed raw and may arrive in several pieces, split
                // around comments, CDATA or child tags.
                if (!open.isEmpty())
                    handler.appendText(chars);
                // No '<' remains, so the rest is trailing text and the scan ends.
                if (lt < 0)
                    break;
                pos = lt;
            }
            // The special prefixes are tested before the final start-tag branch; otherwise
            // "<!DOCTYPE" would be read as an element named "!DOCTYPE". None of these branches
            // checks the open stack, so they are accepted before and after the root.
            if (text.startsWith("<!--", pos)) {
                handler.onComment(section("<!--", "-->"));
            } else if (text.startsWith("<![CDATA[", pos)) {
                handler.onCdata(section("<![CDATA[", "]]>"));
            } else if (text.startsWith("<?", pos)) {
                handler.onProcessingInstruction(section("<?", "?>"));
            } else if (text.startsWith("<!DOCTYPE", pos)) {
                // Only the first whitespace-separated word is kept: "<!DOCTYPE html PUBLIC ...>"
                // gives "html".
                String doctype = section("<!DOCTYPE", ">").trim();
                handler.onDoctype(doctype.split("\\s+")[0], new String[0]);
            } else if (text.startsWith("</", pos)) {
                // Trimming lets "</a >" close <a>.
                String name = section("</", ">").trim();
                if (open.isEmpty() || !open.get(open.size() - 1).equals(name)) {
                    error("Unexpected end tag </" + name + ">.");
                    break;
                }
                open.remove(open.size() - 1);
                handler.endElement("", localName(name), name, false);
            } else {
                // A start tag at top level after the root has closed fails, so exactly one root is
                // accepted.
                if (open.isEmpty() && rootSeen) {
                    error("More than one root element.");
                    break;
                }
                // On success startTag has moved pos just past '>' or "/>"; null means it has
                // already reported the error.
                String name = startTag();
                if (name == null)
                    break;
                rootSeen = true;
                // pos is past the tag, so pos-2 is the character before '>': '/' in "<a/>" and 'a'
                // in "<a>".
                boolean empty = text.charAt(pos - 2) == '/';
                handler.startElement("", localName(name), name, empty);
                // A self-closing element gets an immediate end event with isEmpty true and is
                // never pushed.
                if (empty)
                    handler.endElement("", localName(name), name, true);
                else
                    open.add(name);
            }
        }
        // This is reached without failed only after a clean loop exit: either text ran out while
        // elements were open, or no start tag was ever seen.
        if (!failed && (!open.isEmpty() || !rootSeen))
            error(rootSeen ? "Element <" + open.get(open.size() - 1) + "> is not closed." : "No root element.");
    }

    private String section(String start, String end) {
        // The search starts after the opening delimiter, so "<!-->" does not count as a closed
        // comment.
        int close = text.indexOf(end, pos + start.length());
        if (close < 0) {
            // error runs before pos moves to the end, so the reported line is where the construct
            // starts; the caller still hands the empty content to its handler.
            error("Unterminated " + start);
            pos = text.length();
            return "";
        }
        String content = text.substring(pos + start.length(), close);
        pos = close + end.length();
        return content;
    }

    /**
     * Reads a start tag at pos into the attribute list; returns its name, or null when malformed.
     */
    private String startTag() {
        attributes.clear();
        int i = pos + 1;
        int nameEnd = i;
        // The name runs to the first whitespace, '/' or '>', so "<a/>" gives "a".
        while (nameEnd < text.length() && " \t\r\n/>".indexOf(text.charAt(nameEnd)) < 0)
            nameEnd++;
        String name = text.substring(i, nameEnd);
        i = nameEnd;
        while (true) {
            while (i < text.length() && Character.isWhitespace(text.charAt(i)))
                i++;
            // This fails on an empty name such as "< a>" or "<>", and on text that ends before the
            // tag closes.
            if (i >= text.length() || name.isEmpty()) {
                error("Malformed start tag.");
                return null;
            }
            if (text.startsWith("/>", i) || text.charAt(i) == '>') {
                pos = i + (text.charAt(i) == '>' ? 1 : 2);
                return name;
            }
            // The '=' is searched ahead without limit; the check below that no '>' lies before it
            // keeps the match inside this tag, so "<a b>" fails.
            int eq = text.indexOf('=', i);
            int quote = eq + 1;
            // The eq > 0 guard skips the whitespace scan when no '=' was found.
            while (eq > 0 && quote < text.length() && Character.isWhitespace(text.charAt(quote)))
                quote++;
            if (eq < 0 || text.substring(i, eq).indexOf('>') >= 0 || quote >= text.length()
                    || (text.charAt(quote) != '"' && text.charAt(quote) != '\'')) {
                error("Malformed attribute in <" + name + ">.");
                return null;
            }
            // The value ends at the next matching quote, so the other kind may appear inside:
            // a="it's".
            int valueEnd = text.indexOf(text.charAt(quote), quote + 1);
            if (valueEnd < 0) {
                error("Unterminated attribute value in <" + name + ">.");
                return null;
            }
            // Trimming allows spaces before '='; the loop above skipped those after it.
            String attribute = text.substring(i, eq).trim();
            String value = text.substring(quote + 1, valueEnd);
            String prefix = attribute.indexOf(':') < 0 ? "" : attribute.substring(0, attribute.indexOf(':'));
            // "xmlns" declares prefix "" and "xmlns:p" declares "p"; when not namespace aware,
            // "xmlns:p" stays an attribute with prefix "xmlns" and local name "p".
            if (namespaceAware && (attribute.equals("xmlns") || prefix.equals("xmlns"))) {
                String declared = prefix.isEmpty() ? "" : localName(attribute);
                namespaces.add(new String[] { declared, value });
                handler.onNamespaceDecl(declared, value);
            } else {
                attributes.add(new String[] { prefix, localName(attribute), value });
                handler.onAttribute(attribute, value);
            }
            // Scanning resumes right after the closing quote, so a='1'b='2' is accepted without a
            // space.
            i = valueEnd + 1;
        }
    }

    private void error(String message) {
        failed = true;
        int line = 1;
        for (int i = 0; i < pos && i < text.length(); i++)
            if (text.charAt(i) == '\n')
                line++;
        handler.onParseError(line, message);
    }

    private static String localName(String name) {
        // Without a colon, indexOf gives -1 and the whole name is returned; "s:Body" gives "Body".
        return name.substring(name.indexOf(':') + 1);
    }
}
