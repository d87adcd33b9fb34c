package VelneRia;

import java.util.ArrayList;
import java.util.List;

/**
 * A constructed element whose content is a list of elements of one kind, made by newElement.
 * Decoding resumes inside a partly read child.
 */
abstract class ElementBase extends BerElement {
    List<BerElement> elements = new ArrayList<BerElement>();
    private BerElement current;

    protected abstract BerElement newElement();

    @Override
    protected int decodeContent(byte[] buffer, int offset) {
        while (current != null || hasRemaining(buffer, offset)) {
            if (current == null) {
                current = newElement();
            }
            offset = current.decodeFrom(buffer, offset);
            if (!current.complete) {
                return offset;
            }
            elements.add(current);
            current = null;
        }
        return decodeEndOfContents(buffer, offset);
    }
}
