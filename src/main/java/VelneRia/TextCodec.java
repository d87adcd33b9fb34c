/*
 * Static helpers that convert between bytes and text and decode base64.
 */
package VelneRia;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Byte/text conversion one char per byte (ISO-8859-1) and base64 decoding.
 */
class TextCodec {
    public static byte[] toBytes(String s) {
        // Each char maps to one byte; chars above 255 cannot be encoded and become '?'.
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static String toText(byte[] b) {
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    public static byte[] decode(byte[] b) throws ParseException {
        try {
            // The basic decoder rejects line breaks and characters outside the alphabet.
            return Base64.getDecoder().decode(b);
        } catch (IllegalArgumentException e) {
            throw new ParseException(e);
        }
    }
}
