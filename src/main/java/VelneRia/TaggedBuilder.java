package VelneRia;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Builds one constructed element with a high tag number (class bits, then the base-128 tag
 * number) whose children are context-tagged primitives [n].
 */
class TaggedBuilder {
    private byte[] tagNumber;
    private int tagClass;
    private final ByteWriter children = new ByteWriter();

    /** Base 128, high bit set on all but the last byte: 41 gives 29. */
    byte[] encodeTagNumber(long number) {
        int count = 1;
        while (count < 10 && (number >>> (7 * count)) != 0) {
            count++;
        }
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) (((number >>> (7 * (count - 1 - i))) & 0x7F) | (i < count - 1 ? 0x80 : 0));
        }
        return bytes;
    }

    void setTagNumber(byte[] tagNumber) {
        this.tagNumber = tagNumber;
    }

    void setClass(int tagClass) {
        this.tagClass = tagClass;
    }

    byte[] encodeString(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /** Two's complement in the fewest bytes. */
    byte[] encodeLong(long value) {
        return BigInteger.valueOf(value).toByteArray();
    }

    /** Adds value as child n, context class, primitive. */
    void write(byte[] value, int n) {
        children.writeTagged(value, 0x80 | n);
    }

    byte[] toByteArray() {
        byte[] content = children.toByteArray();
        ByteWriter writer = new ByteWriter();
        writer.write(new byte[] { (byte) (tagClass | 0x3F) });
        writer.write(tagNumber);
        writer.writeLength(content.length);
        writer.write(content);
        return writer.toByteArray();
    }
}
