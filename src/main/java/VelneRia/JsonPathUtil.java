/*
 * Makes paths absolute: "a.b" gives "$.a.b", "[0]" gives "$[0]", and null or empty gives "$".
 */
package VelneRia;

/**
 * Roots JSON paths at "$".
 */
public class JsonPathUtil {
    public static String normalizePath(String path) {
        if (path == null || path.length() == 0) {
            return "$";
        }
        if (path.startsWith("$")) {
            return path;
        }
        return (path.startsWith("[") || path.startsWith(".") ? "$" : "$.") + path;
    }
}
