/*
 * Encodes an elliptic-curve public key as a DER SubjectPublicKeyInfo: an outer SEQUENCE holding
 * the algorithm SEQUENCE (the id-ecPublicKey OID, then the curve OID) and then the key bytes under
 * tag 3, the BIT STRING.
 */
package VelneRia;

class EcPublicKeyEncoder extends BerElement
{

    public EcPublicKeyEncoder()
    {
        tag = 48;
    }

    @Override
    public void encodeTo(ByteWriter parent)
        throws ParseException
    {
        ByteWriter algorithm = new ByteWriter();
        algorithm.startSequence();
        algorithm.writeOid("1.2.840.10045.2.1");
        algorithm.writeOid(curveName);
        ByteWriter keyData = new ByteWriter();
        keyData.startSequence();
        keyData.write(algorithm.toByteArray());
        keyData.writeTagged(publicKey, 3);
        parent.write(keyData.toByteArray());
    }

    String curveName;
    byte publicKey[];
}
