/*
 * Provides static helpers with no shared state that treat null input as a normal case. They cover
 * comparison, lenient parsing with defaults, number formatting, XML and Base64 encoding, splitting
 * and joining, placeholder substitution, LIKE pattern handling, resource loading and copying a
 * paging marker. Settings.getBoolean relies on toBoolean. processEscapes and parseLikePattern work
 * as a pair: the first writes escaped characters as "[c]" literals, and the second unwraps those
 * literals while reading the fixed prefix of a pattern.
 */
package VelneRia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Null-safe string helpers shared by the whole library.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Null sorts first. */
    public static int compare(String a, String b) {
        // If only a is null the result is -1, if only b is null it is 1, and two nulls compare as
        // 0; otherwise String.compareTo orders by UTF-16 code units.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        if (s == null || prefix == null) {
            return false;
        }
        // Compares prefix.length() characters from offset 0. A prefix longer than s gives false,
        // and an empty prefix matches any non-null s.
        return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean containsIgnoreCase(String s, String part) {
        // Both strings are lowercased in the default locale; an empty part is contained in any
        // non-null s.
        return s != null && part != null && s.toLowerCase().contains(part.toLowerCase());
    }

    /** Whether a comma- or space-separated list holds token, ignoring case. */
    public static boolean containsToken(String list, String token) {
        if (list == null || token == null) {
            return false;
        }
        // Splits on runs of commas, semicolons and whitespace, so "a, b;c" holds a, b and c. A
        // leading separator yields an empty first item, which only an empty token matches.
        for (String item : list.split("[,;\\s]+")) {
            if (item.trim().equalsIgnoreCase(token)) {
                return true;
            }
        }
        return false;
    }

    public static String defaultIfNull(String s, String def) {
        return s == null ? def : s;
    }

    public static boolean toBoolean(String s, boolean def) {
        if (isEmpty(s)) {
            return def;
        }
        String t = s.trim();
        // Input is trimmed first, so " Yes " is true. Text matching neither list, such as "2" or
        // blanks only, gives def.
        if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("yes") || t.equals("1")) {
            return true;
        }
        if (t.equalsIgnoreCase("false") || t.equalsIgnoreCase("no") || t.equals("0")) {
            return false;
        }
        return def;
    }

    public static int toInt(String s, int def) {
        try {
            // "12 " parses as 12. Overflowing text such as "3000000000", or "1.5", throws
            // NumberFormatException, which is caught and becomes def.
            return isEmpty(s) ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long toLong(String s, long def) {
        try {
            // Same rules as toInt over the long range; a leading sign such as "+5" is accepted.
            return isEmpty(s) ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The default for null or empty text; bad text throws NumberFormatException. */
    public static double toDouble(String s, double def) {
        // Double.parseDouble also accepts "NaN", "Infinity" and exponent forms such as "1e3",
        // which gives 1000.0.
        return isEmpty(s) ? def : Double.parseDouble(s.trim());
    }

    /** The default for null or empty text; bad text throws NumberFormatException. */
    public static BigDecimal toDecimal(String s, BigDecimal def) {
        return isEmpty(s) ? def : new BigDecimal(s.trim());
    }

    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        try {
            Double.parseDouble(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String toPlainString(BigDecimal d) {
        // stripTrailingZeros followed by toPlainString turns 2.50 into "2.5" and 1E+2 into "100",
        // never an exponent form.
        return d == null ? null : d.stripTrailingZeros().toPlainString();
    }

    /** A number without an exponent and without a trailing ".0". */
    public static String formatDouble(double d) {
        // BigDecimal.valueOf throws for NaN and infinities, so these are written as "NaN",
        // "Infinity" or "-Infinity".
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return Double.toString(d);
        }
        // valueOf starts from Double.toString's shortest form, so 0.1 stays "0.1" rather than its
        // binary expansion, 3.0 gives "3" and 1e20 gives the full 21-digit integer.
        return toPlainString(BigDecimal.valueOf(d));
    }

    public static String toText(int i) {
        return Integer.toString(i);
    }

    public static String trimLeft(String s) {
        if (s == null) {
            return null;
        }
        int i = 0;
        // Only leading characters that Character.isWhitespace accepts are skipped; text made
        // entirely of whitespace gives "".
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return s.substring(i);
    }

    public static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            // Each input character is handled exactly once, so existing entities are escaped
            // again: "&lt;" becomes "&amp;lt;".
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static byte[] toUtf8Bytes(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] decodeBase64(String s) {
        // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
        // so wrapped text decodes.
        return s == null ? null : Base64.getMimeDecoder().decode(s);
    }

    public static String encodeBase64(byte[] b) {
        // The basic encoder adds no line breaks, and its output decodes with decodeBase64.
        return b == null ? null : Base64.getEncoder().encodeToString(b);
    }

    /** The exception's message, else its class name. */
    public static String describe(Throwable t) {
        if (t == null) {
            return null;
        }
        // A null or empty message gives the fully qualified class name, for example
        // java.lang.NullPointerException.
        return isEmpty(t.getMessage()) ? t.getClass().getName() : t.getMessage();
    }

    public static String stackTraceOf(Throwable t) {
        StringWriter w = new StringWriter();
        // t must be non-null; the printed trace includes any cause chain.
        t.printStackTrace(new PrintWriter(w));
        return w.toString();
    }

    public static String[] split(String s, String delimiter) {
        return split(s, true, delimiter);
    }

    /** Splits on the literal delimiter; keepEmpty keeps empty pieces, trailing ones too. Null gives null. */
    public static String[] split(String s, boolean keepEmpty, String delimiter) {
        if (s == null) {
            return null;
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int i;
        // With an empty delimiter the loop never runs and s comes back as a single piece; a null
        // delimiter throws NullPointerException.
        while ((i = s.indexOf(delimiter, start)) >= 0 && !delimiter.isEmpty()) {
            parts.add(s.substring(start, i));
            start = i + delimiter.length();
        }
        // The text after the last delimiter is always added. So "a,b," split on "," gives a, b and
        // "", and "" gives one empty piece; with keepEmpty false these become a, b and no pieces
        // at all.
        parts.add(s.substring(start));
        if (!keepEmpty) {
            parts.removeIf(String::isEmpty);
        }
        return parts.toArray(new String[0]);
    }

    public static String join(String separator, String... parts) {
        return join(separator, parts, false);
    }

    public static String join(String separator, java.util.List<String> parts) {
        // The list must be non-null.
        return join(separator, parts.toArray(new String[0]), false);
    }

    public static String join(String separator, String[] parts, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Without skipEmpty a null part is appended as "null".
            if (skipEmpty && isEmpty(part)) {
                continue;
            }
            // A separator is written only after the builder holds some text, so join(",", "", "a")
            // gives "a" rather than ",a".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /** Replaces each {n} with String.valueOf(arguments[n]); other text is kept as it is. */
    public static String format(String pattern, Object... arguments) {
        if (pattern == null || arguments == null) {
            return pattern;
        }
        StringBuilder sb = new StringBuilder(pattern.length());
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            // A placeholder runs from a '{' to the next '}'; format("{0} of {1}", 3, "x") gives "3
            // of x".
            int close = c == '{' ? pattern.indexOf('}', i) : -1;
            // "{}" fails this test because its '}' sits at i + 1, so it is copied literally.
            if (close > i + 1) {
                String index = pattern.substring(i + 1, close);
                // The index must be all digits and at most five long, which keeps parseInt inside
                // the int range; "{a}" and "{123456}" stay literal.
                if (index.chars().allMatch(Character::isDigit) && index.length() < 6) {
                    int n = Integer.parseInt(index);
                    // An index past the last argument, such as "{5}" with two arguments, is left
                    // in the text as written.
                    if (n < arguments.length) {
                        sb.append(String.valueOf(arguments[n]));
                        i = close + 1;
                        continue;
                    }
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /** A name made identifier-safe: letters, digits and '_' kept, every other character becomes '_'. */
    public static String normalizeName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (char c : name.toCharArray()) {
            // Character.isLetterOrDigit follows Unicode, so accented letters are kept; "a-b c"
            // gives "a_b_c".
            sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
        }
        return sb.toString();
    }

    /**
     * Turns each esc-prefixed character of chars into the bracketed literal "[c]" that a LIKE
     * pattern keeps as is; other escapes stay unchanged. "a\%b" gives "a[%]b".
     */
    public static String processEscapes(String s, char[] chars, char esc) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // An escape before a character not in chars, or at the very end of s, is copied as it
            // stands, so "\x" stays "\x". If esc itself is in chars, "\\" gives "[\]".
            if (c == esc && i + 1 < s.length() && new String(chars).indexOf(s.charAt(i + 1)) >= 0) {
                sb.append('[').append(s.charAt(++i)).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the literal text of a LIKE pattern before its first wildcard ('%', '_' or a
     * bracketed character class) into out, with "[c]" literals unwrapped. Returns true when the
     * pattern has no wildcard: "Us%" writes "Us" and returns false.
     */
    public static boolean parseLikePattern(String pattern, StringBuilder out) {
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // Only the exact three-character form "[c]" counts as a literal: "a[%]b" writes "a%b"
            // and returns true.
            if (c == '[' && i + 2 < pattern.length() && pattern.charAt(i + 2) == ']') {
                out.append(pattern.charAt(i + 1));
                i += 2;
            } else if (c == '%' || c == '_' || c == '[') {
                return false;
            } else {
                out.append(c);
            }
        }
        return true;
    }

    /** The simple class name of an object, or of a class. */
    public static String nameOf(Object o) {
        if (o == null) {
            return null;
        }
        // Given a Class, this returns that class's name rather than "Class"; anonymous classes
        // give "".
        return (o instanceof Class ? (Class<?>) o : o.getClass()).getSimpleName();
    }

    /** A classpath resource's bytes, or null when there is none. */
    public static byte[] loadResource(String path) {
        // ClassLoader.getResourceAsStream takes names without a leading slash, unlike
        // Class.getResourceAsStream, so one leading '/' is dropped.
        String name = path.startsWith("/") ? path.substring(1) : path;
        // try-with-resources closes the stream. A read failure also returns null, so callers
        // cannot tell a missing resource from an unreadable one.
        try (InputStream in = StringUtils.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies the command's paging input, the "rows@next" marker ("value|||From"), into the row;
     * a value the row already holds stays unless overwrite is set.
     */
    public static void applyPagingSettings(Object command, QueryContext row, boolean overwrite) throws CryptoException {
        // Nothing is copied unless command is a QueryContext; the identity check skips copying a
        // context onto itself.
        if (command instanceof QueryContext && row != null && command != row) {
            String next = ((QueryContext) command).getValue("rows@next");
            // An empty marker on the command is never copied, so this cannot clear the row's
            // marker. When the row already holds "x", it keeps "x" unless overwrite is set.
            if (!isEmpty(next) && (overwrite || isEmpty(row.getValue("rows@next")))) {
                row.set("rows@next", next);
            }
        }
    }
}
