package VelneRia;

/**
 * An EC key: the private value d, the public point's coordinates and the curve's OID.
 */
class EcKeyData {
    byte[] privateKey;
    byte[] publicX;
    byte[] publicY;
    String curveOid;

    String getCurveOid() {
        return curveOid;
    }

    /** The SEC 1 point: 04 X Y, or compressed 02 or 03 (by the parity of Y) then X. */
    byte[] encodePublicKey(boolean compressed) {
        ByteWriter writer = new ByteWriter();
        if (compressed) {
            writer.write(new byte[] { (byte) (2 + (publicY[publicY.length - 1] & 1)) });
        } else {
            writer.write(new byte[] { 4 });
        }
        writer.write(publicX);
        if (!compressed) {
            writer.write(publicY);
        }
        return writer.toByteArray();
    }
}
