/*
 * Turns text into a DateTimeValue, either through a fixed ISO-like regular expression or through a
 * caller's pattern. Both paths report every failure with the same CryptoException, built by
 * invalid.
 */
package VelneRia;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads date-time text: yyyy-MM-dd, optionally followed by a space or T and HH:mm[:ss[.f]].
 */
public class DateTimeParser {
    private static final Pattern FORMAT = Pattern
            .compile("(\\d{1,4})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:\\.(\\d{1,9}))?)?)?Z?");

    public DateTimeParser() {
    }

    public DateTimeValue parse(String text, boolean unused1, boolean unused2) throws CryptoException {
        // Null text skips matching and leaves m null, so it ends in the same invalid error.
        // Surrounding spaces are trimmed, and a trailing Z is accepted and ignored.
        Matcher m = text == null ? null : FORMAT.matcher(text.trim());
        if (m == null || !m.matches()) {
            throw invalid(text);
        }
        try {
            // Missing hour, minute or second groups read as 0 through part. Out-of-range fields,
            // such as month 13 or February 30, make LocalDateTime.of throw DateTimeException.
            LocalDateTime dateTime = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)), part(m.group(4)), part(m.group(5)), part(m.group(6)));
            if (m.group(7) != null) {
                // The fraction is right-padded to nine digits, so ".5" becomes 500000000
                // nanoseconds and ".123" becomes 123000000.
                dateTime = dateTime.withNano(Integer.parseInt((m.group(7) + "00000000").substring(0, 9)));
            }
            return new DateTimeValue(dateTime);
        } catch (java.time.DateTimeException e) {
            throw invalid(text);
        }
    }

    /**
     * Reads text laid out as pattern (Java letters, fff for milliseconds).
     */
    public DateTimeValue parse(String text, String pattern) throws CryptoException {
        try {
            return new DateTimeValue(LocalDateTime.parse(text, DateTimeFormatter.ofPattern(pattern.replace("fff", "SSS"))));
        } catch (RuntimeException e) {
            throw invalid(text);
        }
    }

    private static int part(String s) {
        return s == null ? 0 : Integer.parseInt(s);
    }

    private static CryptoException invalid(String text) {
        return ErrorMessages.createException("Function", "The data format of the value '{0}' is invalid for type '{1}'.",
                text, "DATETIME");
    }
}
