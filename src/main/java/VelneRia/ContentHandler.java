package VelneRia;

/**
 * Marks a receiver of parsed content; extended by ExtensibleHandler.
 */
public interface ContentHandler
{}
