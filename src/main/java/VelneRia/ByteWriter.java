package VelneRia;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayDeque;

/**
 * Writes DER: tag, length (short or long form) and content. startTag opens an element that takes
 * what is written until endTag; toByteArray closes the elements still open.
 */
class ByteWriter {
    private final ArrayDeque<ByteArrayOutputStream> levels = new ArrayDeque<ByteArrayOutputStream>();
    private final ArrayDeque<Integer> tags = new ArrayDeque<Integer>();

    ByteWriter() {
        levels.push(new ByteArrayOutputStream());
    }

    public void write(byte[] bytes) {
        levels.peek().write(bytes, 0, bytes.length);
    }

    public void append(ByteWriter other) {
        write(other.toByteArray());
    }

    public void writeEncoded(EncodedBytes encoded) {
        write(encoded.bytes);
    }

    /** Writes a tag byte, the length and the content as given. */
    public void writeTagged(byte[] content, int tag) {
        levels.peek().write(tag);
        writeLength(content.length);
        write(content);
    }

    void writeLength(int length) {
        ByteArrayOutputStream out = levels.peek();
        if (length < 128) {
            out.write(length);
            return;
        }
        int count = (39 - Integer.numberOfLeadingZeros(length)) / 8;
        out.write(0x80 | count);
        for (int i = count - 1; i >= 0; i--) {
            out.write(length >>> (8 * i));
        }
    }

    /** Wraps everything written so far in one element with this tag. */
    public void writeTag(int tag) {
        byte[] content = toByteArray();
        levels.peek().reset();
        writeTagged(content, tag);
    }

    public void startSequence() {
        startTag(0x30);
    }

    public void startTag(int tag) {
        tags.push(tag);
        levels.push(new ByteArrayOutputStream());
    }

    public void endTag() {
        byte[] content = levels.pop().toByteArray();
        writeTagged(content, tags.pop());
    }

    public void writeInteger(int value) {
        writeTagged(BigInteger.valueOf(value).toByteArray(), 2);
    }

    public void writeOid(String oid) {
        write(Oids.encode(oid));
    }

    /** A BIT STRING with no unused bits: a 00 byte, then the bits. */
    public void writeBitString(byte[] bits, int tag) {
        byte[] content = new byte[bits.length + 1];
        System.arraycopy(bits, 0, content, 1, bits.length);
        writeTagged(content, tag);
    }

    public byte[] toByteArray() {
        while (!tags.isEmpty()) {
            endTag();
        }
        return levels.peek().toByteArray();
    }

    public EncodedBytes toEncodedBytes() {
        return new EncodedBytes(toByteArray());
    }
}
