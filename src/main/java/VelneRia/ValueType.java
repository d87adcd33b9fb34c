package VelneRia;

/**
 * The kind of a constant or evaluated value.
 */
public enum ValueType {
    NULL, STRING, NUMBER, BOOLEAN, DATETIME
}
