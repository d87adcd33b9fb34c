/*
 * Writes an EC private key as a PKCS#8 PrivateKeyInfo. It builds three separate buffers: the
 * algorithm identifier (the ecPublicKey OID plus the curve OID), the inner ECPrivateKey, and the
 * outer sequence that joins them. Only the finished outer bytes reach the caller's writer.
 */
package VelneRia;

class EcKeyInfoEncoder extends BerElement {

    EcKeyData keyInfo;

    public EcKeyInfoEncoder() {
        super.tag = 48;
    }

    @Override
    public void encodeTo(final ByteWriter byteWriter) throws ParseException {
        final ByteWriter algorithmWriter = new ByteWriter();
        final ByteWriter keyWriter = new ByteWriter();

        // Algorithm sequence
        algorithmWriter.startSequence();
        algorithmWriter.writeOid("1.2.840.10045.2.1");
        algorithmWriter.writeOid(keyInfo.getCurveOid());

        // EC private key
        keyWriter.startSequence();
        // Inner ECPrivateKey: version 1, then the private key bytes as an OCTET STRING (tag 4).
        keyWriter.writeInteger(1);
        keyWriter.writeTagged(keyInfo.privateKey, 4);

        // The public point, as a BIT STRING (tag 3) inside context tag [1], is added only when
        // both coordinates are non-null and non-empty. Otherwise the inner key holds just version
        // and private key.
        if (keyInfo.publicX != null && keyInfo.publicY != null) {
            if (keyInfo.publicX.length > 0 && keyInfo.publicY.length > 0) {
                final byte[] publicPoint = keyInfo.encodePublicKey(false);
                final ByteWriter publicKeyWriter = new ByteWriter();
                publicKeyWriter.startTag(0xa1);
                publicKeyWriter.writeBitString(publicPoint, 3);
                publicKeyWriter.endTag();
                keyWriter.append(publicKeyWriter);
            }
        }

        // PKCS#8 private key info
        final ByteWriter infoWriter = new ByteWriter();
        infoWriter.startSequence();
        // Outer version 0, then the algorithm sequence, then the inner key's encoded SEQUENCE wrapped
        // as an OCTET STRING.
        infoWriter.writeInteger(0);
        infoWriter.write(algorithmWriter.toByteArray());
        infoWriter.writeTagged(keyWriter.toByteArray(), 4);
        byteWriter.write(infoWriter.toByteArray());
    }
}
