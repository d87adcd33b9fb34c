/*
 * Adapts the XmlEventHandler calls of a reader to simpler hooks that subclasses override, all of
 * which do nothing here. Text goes to onText, and CDATA goes to onStartCdata, onText and
 * onEndCdata in that order. Doctype, notation and entity calls are reduced to two-argument forms.
 * A parse error is stored in error as a CryptoException with code "500" before onError runs. The
 * constructor keeps only the listener.
 */
package VelneRia;

/**
 * The base of event-driven XML readers. It turns the XmlStreamReader events into overridable
 * hooks and records a parse error in error, for the subclass to hand to the listener. The
 * session and settings are not read.
 */
public abstract class XmlReaderBase implements XmlEventHandler {
    protected ParseListener handler;
    protected XmlStreamReader attributes;
    protected Exception error;

    protected XmlReaderBase(RequestContext session, ParseSettings settings, ParseListener listener) {
        this.handler = listener;
    }

    public void onStartDocument(String systemId) {
    }

    public void onEndDocument(String systemId) {
    }

    public void onError(int lineNumber, String message) {
    }

    public void onEntity(String name, String[] data) {
    }

    public void onStartCdata(String data) {
    }

    public void onEndCdata(String data) {
    }

    public void onComment(String data) {
    }

    public void onDoctype(String name, String publicId) {
    }

    public void onNotation(String name, String data) {
    }

    public void startElement(String namespace, String localName, String name, boolean isEmpty) {
    }

    public void endElement(String namespace, String localName, String name, boolean isEmpty) {
    }

    public void onText(String data) {
    }

    @Override
    public void appendText(String text) {
        onText(text);
    }

    @Override
    public void onParseError(int line, String message) {
        error = new CryptoException("500", "Line " + line + ": " + message);
        onError(line, message);
    }

    @Override
    public void onDoctype(String name, String[] declarations) {
        // An empty array gives a null publicId; XmlStreamReader always passes an empty array, so
        // the hook gets null from it.
        onDoctype(name, declarations.length > 0 ? declarations[0] : null);
    }

    @Override
    public void onProcessingInstruction(String data) {
    }

    @Override
    public void onNotation(String name) {
        onNotation(name, null);
    }

    @Override
    public void onEntity(String name) {
        onEntity(name, null);
    }

    @Override
    public void onAttribute(String name, String value) {
    }

    @Override
    public void onNamespaceDecl(String prefix, String namespace) {
    }

    @Override
    public void onCdata(String data) {
        // Because of this order, CDATA content also reaches onText like ordinary text, between the
        // two markers.
        onStartCdata(data);
        onText(data);
        onEndCdata(data);
    }
}
