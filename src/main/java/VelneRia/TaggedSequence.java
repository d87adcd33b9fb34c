package VelneRia;

/**
 * SEQUENCE (tag 48) holding a required first element and two optional elements under context tags
 * 128 and 129.
 */
class TaggedSequence extends BerElement {

    BerValue firstElement;
    BerValue taggedElement128;
    BerValue taggedElement129;

    public TaggedSequence() {
        this.firstElement = new BerValue();
        super.tag = 48;
    }

    @Override
    public void encodeTo(final ByteWriter out) throws ParseException {
        final ByteWriter content = new ByteWriter();
        this.firstElement.encodeTo(content);
        // Optional elements are encoded in tag order, 128 then 129, which is the order
        // decodeContent expects.
        if (this.taggedElement128 != null) {
            // The tag is set on the element object itself, so the field keeps tag 128 after
            // encoding.
            this.taggedElement128.setTag(128);
            this.taggedElement128.encodeTo(content);
        }
        if (this.taggedElement129 != null) {
            this.taggedElement129.setTag(129);
            this.taggedElement129.encodeTo(content);
        }
        content.writeTag(super.tag);
        out.write(content.toByteArray());
    }

    @Override
    protected int decodeContent(final byte[] data, int offset) {
        offset = this.firstElement.decode(data, offset);
        if (this.waits(this.firstElement, data, offset)) {
            return offset;
        }
        // An optional element is read only when the next byte is its tag. Otherwise the field
        // keeps its previous value.
        // A cut optional element is read again from the first optional tag on the next call.
        final int start = offset;
        if (this.hasRemaining(data, offset) && this.unsignedByteAt(data, offset) == 128) {
            (this.taggedElement128 = new BerValue()).setTag(128);
            offset = this.taggedElement128.decode(data, offset);
            if (this.waits(this.taggedElement128, data, offset)) {
                return start;
            }
        }
        if (this.hasRemaining(data, offset) && this.unsignedByteAt(data, offset) == 129) {
            (this.taggedElement129 = new BerValue()).setTag(129);
            offset = this.taggedElement129.decode(data, offset);
            if (this.waits(this.taggedElement129, data, offset)) {
                return start;
            }
        }
        return this.decodeEndOfContents(data, offset);
    }

    /** True while the element is cut, or while this element's content goes on past the buffer. */
    private boolean waits(final BerElement element, final byte[] data, final int offset) {
        return !element.complete || this.hasRemaining(data, offset) && offset >= data.length;
    }
}
