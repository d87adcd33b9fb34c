package VelneRia;

class EcPublicKeyEncoder extends BerElement
{

    public EcPublicKeyEncoder()
    {
        // 48 is 0x30, the DER SEQUENCE tag.
        tag = 48;
    }

    /**
     * Writes SEQUENCE { SEQUENCE { id-ecPublicKey, curve OID }, BIT STRING key }. curveName must
     * be a dotted OID.
     */
    @Override
    public void encodeTo(ByteWriter parent)
        throws ParseException
    {
        ByteWriter algoutil = new ByteWriter();
        algoutil.startSequence();
        algoutil.writeOid("1.2.840.10045.2.1");
        algoutil.writeOid(curveName);
        ByteWriter keyData = new ByteWriter();
        keyData.startSequence();
        keyData.write(algoutil.toByteArray());
        // Tag 3 is BIT STRING.
        keyData.writeTagged(publicKey, 3);
        parent.write(keyData.toByteArray());
    }

    String curveName;
    byte publicKey[];
}
