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
    public void encodeTo(final ByteWriter byteWriter) throws ParseException {
        final ByteWriter by = new ByteWriter();
        this.firstElement.encodeTo(by);
        // Optional elements are encoded in tag order, 128 then 129, which is the order
        // decodeContent expects.
        if (this.taggedElement128 != null) {
            // The tag is set on the element object itself, so the field keeps tag 128 after
            // encoding.
            this.taggedElement128.setTag(128);
            this.taggedElement128.encodeTo(by);
        }
        if (this.taggedElement129 != null) {
            this.taggedElement129.setTag(129);
            this.taggedElement129.encodeTo(by);
        }
        by.writeTag(super.tag);
        byteWriter.write(by.toByteArray());
    }

    @Override
    protected int decodeContent(final byte[] array, int offset) {
        offset = this.firstElement.decode(array, offset);
        if (this.waits(this.firstElement, array, offset)) {
            return offset;
        }
        // An optional element is read only when the next byte is its tag. Otherwise the field
        // keeps its previous value.
        // A cut optional element is read again from the first optional tag on the next call.
        final int start = offset;
        if (this.hasRemaining(array, offset) && this.unsignedByteAt(array, offset) == 128) {
            (this.taggedElement128 = new BerValue()).setTag(128);
            offset = this.taggedElement128.decode(array, offset);
            if (this.waits(this.taggedElement128, array, offset)) {
                return start;
            }
        }
        if (this.hasRemaining(array, offset) && this.unsignedByteAt(array, offset) == 129) {
            (this.taggedElement129 = new BerValue()).setTag(129);
            offset = this.taggedElement129.decode(array, offset);
            if (this.waits(this.taggedElement129, array, offset)) {
                return start;
            }
        }
        return this.decodeEndOfContents(array, offset);
    }

    /** True while the element is cut, or while this element's content goes on past the buffer. */
    private boolean waits(final BerElement element, final byte[] array, final int offset) {
        return !element.complete || this.hasRemaining(array, offset) && offset >= array.length;
    }
}
