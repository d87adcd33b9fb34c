package VelneRia;

import java.util.ArrayList;
import java.util.List;

/**
 * An EDI node with a parent and children; a new node joins its parent's children.
 */
abstract class ParentNode extends EdiNode {
    final ParentNode parent;
    final List<EdiNode> children = new ArrayList<EdiNode>();

    ParentNode(ParentNode parent) {
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }
}
