package VelneRia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One node of a parsed WSDL document (message, part, port type, operation, binding, service or
 * port), with its attributes as written and its child nodes in document order.
 */
public class WsdlElement {
        public String name = "";
        public String prefix = "";
        public Hashtable<String,String> attributes = new Hashtable<String,String>();
        public Vector<WsdlElement> children = new Vector<WsdlElement>();
}
