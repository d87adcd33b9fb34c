package VelneRia;

/**
 * Decodes a SEQUENCE (tag 0x30) of a header and an optional content section. Decoding can stop
 * partway and resume on a later call.
 */
class ContentInfoParser extends BerElement {
	HeaderParser header = new HeaderParser();
	ContentSection contentSection = new ContentSection(160);
	BerElement contentParser = null;
	private CertificateSource provider = null;
	
	
	public ContentInfoParser() {
		super();
		this.tag = 0x30;
	}
	
	
	/**
	 * source goes only to the content parsers that take one; the no-argument form leaves it null.
	 */
	public ContentInfoParser(CertificateSource source) {
		super();
		this.provider = source;
		this.tag = 0x30;
	}
	
	
	@Override
	public void encodeTo(ByteWriter writer) throws ParseException {
		// Header and content are gathered in contents first, and writeTag runs on contents before
		// its bytes are copied to writer.
		ByteWriter contents = new ByteWriter();
		header.encodeTo(contents);
		if (contentSection.isEnabled()) {contentSection.encodeTo(contents);}
		contents.writeTag(tag);
		writer.write(contents.toByteArray());
	}
	
	
	@Override
	protected int decodeContent(byte[] buffer, int offset) {
		// Each early return gives back the position reached, and the next call resumes from the
		// saved header and content state.
		if (header.complete == false) {
			offset = header.decodeFrom(buffer, offset);
			if (header.complete == false) {return offset;}
		}
		int headerSize = (header.headerLength + header.contentLength);
		if (indefinite) {
			// Both end-of-contents bytes must be present before deciding, so wait for more input.
			if (offset + 1 >= buffer.length) {return offset;}
			// two zero bytes before any content mean the optional content is absent
			if (contentParser == null && unsignedByteAt(buffer, offset) == 0 && unsignedByteAt(buffer, offset + 1) == 0) {contentSection.setEnabled(false);}
		} else {
			// headerSize is header bytes plus header content; if that reaches contentLength, no
			// content section follows.
			if (headerSize >= contentLength) {contentSection.setEnabled(false);}
		}
		if (contentSection.isEnabled()) {
			// The parser is chosen once from the content type and reused on resumed calls.
			if (contentParser == null) {
				if (header.contentType.equals("1.2.840.113549.1.7.3") == true) {
					contentParser = new EnvelopedDataParser(this.provider);
				} else if (header.contentType.equals("1.2.840.113549.1.7.2") == true) {
					contentParser = new SignedDataParser(this.provider);
				} else if (header.contentType.equals("1.2.840.113549.1.7.1") == true) {
					contentParser = new DataParser(this.provider);
				} else if (header.contentType.equals("1.2.840.113549.1.9.16.1.9") == true) {
					contentParser = new CompressedDataParser(this.provider);
				} else if (header.contentType.equals("1.2.840.113549.1.7.6") == true) {
					contentParser = new EncryptedDataParser();
				} else if (header.contentType.equals("1.2.840.113549.1.9.16.1.4") == true) {
					contentParser = new TstInfoParser();
				} else if (header.contentType.equals("1.3.6.1.5.5.7.12.3") == true) {
					contentParser = new PkiResponseParser();
				} else if (header.contentType.equals("1.2.840.113549.1.9.16.1.23") == true) {
					contentParser = new AuthEnvelopedDataParser(this.provider);
				} else {
					// Any other content type is fatal, with code 224.
					throw new ParseException(224, "Unrecognized Content-Type object identifier " + header.contentType);
				}
			}
			if (contentSection.complete == false) {
				offset = contentSection.decodeSection(buffer, offset, contentParser);
				if (contentSection.complete == false) {return offset;}
			}
		}
		if (contentSection.isEnabled() && contentSection.complete == false) {return offset;}
		return decodeEndOfContents(buffer, offset);
	}
}
