package VelneRia;

/**
 * A SubjectPublicKeyInfo without algorithm parameters: the algorithm OID and the key bits.
 */
class KeyInfo {
    String algorithm;
    byte[] publicKey;

    byte[] encode() {
        ByteWriter writer = new ByteWriter();
        writer.startSequence();
        writer.startSequence();
        writer.writeOid(algorithm);
        writer.endTag();
        writer.writeBitString(publicKey, 3);
        return writer.toByteArray();
    }
}
