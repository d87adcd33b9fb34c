package VelneRia;

import java.util.Vector;

/**
 * A schema element or named type with a sequence of child elements, in schema order.
 */
public class ComplexElement extends SchemaElement {
        public Vector<SchemaElement> children = new Vector<SchemaElement>();
}
