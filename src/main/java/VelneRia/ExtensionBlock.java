/*
 * Encodes a group whose children must all be ExtensionPair elements. Each child is written into a
 * scratch ByteWriter, writeTag(tag) is applied to that buffer, and its bytes are then copied to
 * the caller's writer.
 */
package VelneRia;

class ExtensionBlock extends ElementBase {
	
	public ExtensionBlock() {
		super();
		tag = 48;
	}
	
	@Override
	public void encodeTo(ByteWriter writer) throws ParseException {
		ByteWriter elementWriter = new ByteWriter();
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i) instanceof ExtensionPair) {
				ExtensionPair pair = (ExtensionPair) elements.get(i);
				pair.encodeTo(elementWriter);
			} else {
				// Throwing here leaves the caller's writer untouched, because nothing is copied
				// out until every child has been encoded.
				throw new ParseException(222, "Type validation error in Extensions.");
			}
		}
		elementWriter.writeTag(tag);
        writer.write(elementWriter.toByteArray());
	}
	
	@Override
	protected BerElement newElement() {
		return new ExtensionPair();
	}

}
