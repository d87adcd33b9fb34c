package VelneRia;

/**
 * Writes an EC private key as a PKCS#8 structure. keyInfo must be set before encodeTo.
 */
class EcKeyInfoEncoder extends BerElement {

    EcKeyData keyInfo;

    public EcKeyInfoEncoder() {
        super.tag = 48;
    }

    @Override
    public void encodeTo(final ByteWriter byteWriter) throws ParseException {
        final ByteWriter by2 = new ByteWriter();
        final ByteWriter by3 = new ByteWriter();

        // Algorithm sequence
        by2.startSequence();
        by2.writeOid("1.2.840.10045.2.1");
        // The curve OID follows the algorithm OID as its parameter.
        by2.writeOid(keyInfo.getCurveOid());

        // EC private key
        by3.startSequence();
        // Version 1 of the inner EC private key. The key bytes go into an OCTET STRING (tag 4).
        by3.writeInteger(1);
        by3.writeTagged(keyInfo.privateKey, 4);

        // The public point is added under context tag [1] (0xa1) only when both coordinates are
        // present and non-empty.
        if (keyInfo.publicX != null && keyInfo.publicY != null) {
            if (keyInfo.publicX.length > 0 && keyInfo.publicY.length > 0) {
                final byte[] publicPoint = keyInfo.encodePublicKey(false);
                final ByteWriter by4 = new ByteWriter();
                by4.startTag(0xa1);
                by4.writeBitString(publicPoint, 3);
                by4.endTag();
                by3.append(by4);
            }
        }

        // PKCS#8 private key info
        final ByteWriter by5 = new ByteWriter();
        by5.startSequence();
        // Outer version 0, then the algorithm sequence, then the inner key's encoded SEQUENCE wrapped
        // as an OCTET STRING.
        by5.writeInteger(0);
        by5.write(by2.toByteArray());
        by5.writeTagged(by3.toByteArray(), 4);
        byteWriter.write(by5.toByteArray());
    }
}
