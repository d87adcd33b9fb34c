package VelneRia;

/**
 * Joins a value and params[0]; a null part counts as empty.
 */
public class ConcatHelper {
    public String concat(String value, String[] params) {
        return (value == null ? "" : value) + (params[0] == null ? "" : params[0]);
    }
}
