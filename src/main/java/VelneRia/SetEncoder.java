/*
 * BER SET whose elements must all be AttributeValue: encoding fails with error 222 on any other
 * type, and decoding creates each child through newElement as an AttributeValue. The first decoded
 * header's raw tag and length bytes are kept in headerBytes.
 */
package VelneRia;

class SetEncoder extends ElementBase {
	byte[] headerBytes = null;

	public SetEncoder() {
		super();
		// BER SET tag
		tag = 49;
	}

	@Override
	public int decodeFrom(byte[] buffer, int offset) throws ParseException {
		int next = super.decodeFrom(buffer, offset);
		// Keep the raw tag and length bytes of the first decoded header.
		if (headerRead && headerBytes == null) {
			// With the high bit set, the length uses the long form: the low seven bits count the
			// length bytes that follow, so 0x82 gives a 4-byte header. Otherwise the header is the
			// tag and the single length byte.
			short lengthByte = (short)(0xff & buffer[offset + 1]);
			if ((lengthByte & 0x80) > 0) {
				headerBytes = new byte[2 + (lengthByte & ~0x80)];
				for (int i = 0; i < headerBytes.length; i++) {
					headerBytes[i] = buffer[offset + i];
				}
			} else {
				headerBytes = new byte[] {
					buffer[offset],
					buffer[offset + 1],
				};
			}
		}
		return next;
	}

	@Override
	public void encodeTo(ByteWriter writer) throws ParseException {
		ByteWriter contents = new ByteWriter();
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i) instanceof AttributeValue) {
				AttributeValue attributeValue = (AttributeValue) elements.get(i);
				attributeValue.encodeTo(contents);
			} else {
				throw new ParseException(
					222,
					"Type validation error in SetOfAttributeValues.");
			}
		}
		contents.writeTag(tag);
		writer.write(contents.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] buffer, int offset) {
		// The raw content bytes after the header are kept before the parent decodes the children
		// from them.
		content = ByteArrays.copyRange(buffer, startOffset + headerLength, contentLength);
		return super.decodeContent(buffer, offset);
	}

	@Override
	protected BerElement newElement() {
		return new AttributeValue();
	}
}
