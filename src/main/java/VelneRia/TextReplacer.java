package VelneRia;

/**
 * Replaces every occurrence of params[0] in a value with params[1], or removes it when there is no
 * params[1].
 */
public class TextReplacer {
    public String replace(String value, String[] params) throws CryptoException {
        if (value == null || StringUtils.isEmpty(params[0])) {
            return value;
        }
        return value.replace(params[0], params.length > 1 && params[1] != null ? params[1] : "");
    }
}
