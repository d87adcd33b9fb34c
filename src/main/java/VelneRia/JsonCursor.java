package VelneRia;

import java.util.List;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

/**
 * A position in a parsed JSON document, addressed by absolute JSONPath ("$.a[0].b").
 */
public class JsonCursor {
    private final DocumentContext document;
    private Object current;

    public JsonCursor(String json) {
        this.document = JsonPath.parse(json);
        this.current = document.json();
    }

    public boolean contains(String path) {
        try {
            document.read(path);
            return true;
        } catch (PathNotFoundException e) {
            return false;
        }
    }

    /**
     * Moves to the node at path; throws PathNotFoundException when there is none.
     */
    public void moveTo(String path) {
        current = document.read(path);
    }

    public String getValue() {
        return current == null ? null : current.toString();
    }

    /**
     * The length of the array at the current node, 0 for other nodes.
     */
    public int size() {
        return current instanceof List ? ((List<?>) current).size() : 0;
    }
}
