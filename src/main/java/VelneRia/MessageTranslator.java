package VelneRia;

/**
 * Turns a message pattern of a resource into the text shown to the user.
 */
public interface MessageTranslator {
    String translate(String resourceName, String originalMessage);
}
