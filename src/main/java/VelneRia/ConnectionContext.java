package VelneRia;

/**
 * Gives access to the connection an object works for.
 */
public interface ConnectionContext {
    Object getConnection();
}
