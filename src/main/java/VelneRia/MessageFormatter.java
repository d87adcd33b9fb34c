/*
 * Builds user messages. format translates the pattern under the default resource when a translator
 * is given, then fills in the arguments. createException wraps the result in a CryptoException.
 */
package VelneRia;

/**
 * Translates a pattern, then fills its {n} placeholders by plain substitution.
 */
public class MessageFormatter {
    public static final String defaultResource = "default";

    public static String format(MessageTranslator translator, String pattern, Object... arguments) {
        if (pattern == null) {
            return null;
        }
        String text = translator == null ? pattern : translator.translate(defaultResource, pattern);
        return StringUtils.format(text, arguments);
    }

    public static CryptoException createException(MessageTranslator translator, String resourceName, String key, Object... arguments) {
        // resourceName goes only to the exception; translation still uses the default resource.
        return new CryptoException(resourceName, format(translator, key, arguments));
    }
}
