package VelneRia;

/**
 * The content type of a CMS ContentInfo: an OBJECT IDENTIFIER, kept in dotted form.
 */
class HeaderParser extends BerElement {
    String contentType;

    HeaderParser() {
        tag = 6;
    }

    @Override
    protected void onDecoded() {
        contentType = Oids.decode(content);
    }

    @Override
    public void encodeTo(ByteWriter writer) throws ParseException {
        writer.writeOid(contentType);
    }
}
