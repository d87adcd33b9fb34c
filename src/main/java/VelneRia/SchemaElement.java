package VelneRia;

/**
 * An element or named type of the service's XML schemas. type links an element to its complex
 * type and a complex type to its extension base; it is null for the schema's built-in types.
 */
public class SchemaElement {
        public String name = "";
        public String namespace = "";
        public String maxOccurs = "1";
        /** Local part of the element's type, or of a complex type's extension base. */
        public String dataType = "";
        /** Local name of the linked type. */
        public String referenceName = "";
        public SchemaElement type = null;
}
