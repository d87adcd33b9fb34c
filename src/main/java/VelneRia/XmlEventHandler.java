package VelneRia;

/**
 * Receives the events of an XmlStreamReader. Text and attribute values arrive as written,
 * entities not decoded.
 */
public interface XmlEventHandler {
    void startElement(String namespace, String localName, String name, boolean isEmpty);

    void endElement(String namespace, String localName, String name, boolean isEmpty);

    void appendText(String text);

    void onComment(String text);

    void onParseError(int line, String message);

    void onDoctype(String name, String[] declarations);

    void onProcessingInstruction(String data);

    void onNotation(String name);

    void onEntity(String name);

    void onAttribute(String name, String value);

    void onNamespaceDecl(String prefix, String namespace);

    void onCdata(String data);
}
