package VelneRia;

/**
 * An explicitly tagged element, such as [0] (tag 160) around a ContentInfo's content.
 */
class ContentSection extends BerElement {
    private BerElement inner;

    ContentSection(int tag) {
        this.tag = tag;
    }

    /** Decodes with inner as the tagged element; call again with more input to resume. */
    int decodeSection(byte[] buffer, int offset, BerElement inner) {
        this.inner = inner;
        return decodeFrom(buffer, offset);
    }

    @Override
    protected int decodeContent(byte[] buffer, int offset) {
        offset = inner.decodeFrom(buffer, offset);
        return inner.complete ? decodeEndOfContents(buffer, offset) : offset;
    }

    @Override
    public void encodeTo(ByteWriter writer) throws ParseException {
        ByteWriter contents = new ByteWriter();
        inner.encodeTo(contents);
        contents.writeTag(tag);
        writer.write(contents.toByteArray());
    }
}
