/*
 * BER SEQUENCE made of a header value followed by a body value. Encoding writes both into one
 * buffer before the tag is written. Decoding reads the header, then the body, and returns the
 * current offset early when either is incomplete.
 */
package VelneRia;

class SequenceEncoder extends BerElement {
	BerValue header = new BerValue();
	BerValue body = new BerValue();

	public SequenceEncoder() {
		super();
		// BER SEQUENCE tag
		tag = 48;
	}

	@Override
	public void encodeTo(ByteWriter writer) throws ParseException {
		ByteWriter contents = new ByteWriter();
		header.encodeTo(contents);
		body.encodeTo(contents);
		contents.writeTag(tag);
		writer.write(contents.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] buffer, int offset) {
		offset = header.decode(buffer, offset);
		if (!header.complete) return offset;
		offset = body.decode(buffer, offset);
		if (!body.complete) return offset;
		return this.decodeEndOfContents(buffer, offset);
	}
}
