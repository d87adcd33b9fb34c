package VelneRia;

/**
 * Decodes a SEQUENCE (tag 0x30) of a header and an optional content section. Decoding can stop
 * partway and resume on a later call.
 */
class ContentInfoParser extends BerElement {
	HeaderParser header = new HeaderParser();
	ContentSection content2 = new ContentSection(160);
	BerElement contentParser = null;
	private CertificateSource provider = null;
	
	
	public ContentInfoParser() {
		super();
		this.tag = 0x30;
	}
	
	
	/**
	 * p1 goes only to the content parsers that take one; the no-argument form leaves it null.
	 */
	public ContentInfoParser(CertificateSource p1) {
		super();
		this.provider = p1;
		this.tag = 0x30;
	}
	
	
	@Override
	public void encodeTo(ByteWriter p1) throws ParseException {
		// Header and content are gathered in v1 first, and writeTag runs on v1 before its bytes
		// are copied to p1.
		ByteWriter v1 = new ByteWriter();
		header.encodeTo(v1);
		if (content2.isEnabled()) {content2.encodeTo(v1);}
		v1.writeTag(tag);
		p1.write(v1.toByteArray());
	}
	
	
	@Override
	protected int decodeContent(byte[] p1, int p2) {
		// Each early return gives back the position reached, and the next call resumes from the
		// saved header and content state.
		if (header.complete == false) {
			p2 = header.decodeFrom(p1, p2);
			if (header.complete == false) {return p2;}
		}
		int v1 = (header.headerLength + header.contentLength);
		if (indefinite) {
			// Both end-of-contents bytes must be present before deciding, so wait for more input.
			if (p2 + 1 >= p1.length) {return p2;}
			// two zero bytes before any content mean the optional content is absent
			if (contentParser == null && unsignedByteAt(p1, p2) == 0 && unsignedByteAt(p1, p2 + 1) == 0) {content2.setEnabled(false);}
		} else {
			// v1 is header bytes plus header content; if that reaches contentLength, no content
			// section follows.
			if (v1 >= contentLength) {content2.setEnabled(false);}
		}
		if (content2.isEnabled()) {
			// The parser is chosen once from the content type and reused on resumed calls.
			if (contentParser == null) {
				if (header.contentType.equals("1.2.840.113549.1.7.3") == true) {
					contentParser = new SignedDataParser(this.provider);
				} else if (header.contentType.equals("1.2.840.113549.1.7.2") == true) {
					contentParser = new EnvelopedDataParser(this.provider);
				} else if (header.contentType.equals("1.2.840.113549.1.7.1") == true) {
					contentParser = new DigestedDataParser(this.provider);
				} else if (header.contentType.equals("1.2.840.113549.1.9.16.1.9") == true) {
					contentParser = new CompressedDataParser(this.provider);
				} else if (header.contentType.equals("1.2.840.113549.1.7.6") == true) {
					contentParser = new DataParser();
				} else if (header.contentType.equals("1.2.840.113549.1.9.16.1.4") == true) {
					contentParser = new EncryptedDataParser();
				} else if (header.contentType.equals("1.3.6.1.5.5.7.12.3") == true) {
					contentParser = new AuthenticatedDataParser();
				} else if (header.contentType.equals("1.2.840.113549.1.9.16.1.23") == true) {
					contentParser = new NullFlagRecord(this.provider);
				} else {
					// Any other content type is fatal, with code 224.
					throw new ParseException(224, "Unrecognized Content-Type object identifier " + header.contentType);
				}
			}
			if (content2.complete == false) {
				p2 = content2.decodeSection(p1, p2, contentParser);
				if (content2.complete == false) {return p2;}
			}
		}
		if (content2.isEnabled() && content2.complete == false) {return p2;}
		return decodeEndOfContents(p1, p2);
	}
}
