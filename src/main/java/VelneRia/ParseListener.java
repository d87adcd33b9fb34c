package VelneRia;

/**
 * Is told of the error that stopped a parse, before the parser throws it.
 */
public interface ParseListener {
    void handleError(Exception e);
}
