package VelneRia;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * Object identifiers: the EdDSA algorithm OIDs, and dotted text to DER and back.
 */
class Oids {
    /** EdDSA algorithm 3 (Ed25519) and 5 (Ed25519ph) give 1.3.101.112, 4 and 6 (Ed448, Ed448ph) 1.3.101.113. */
    static String forAlgorithm(int algorithm) {
        return algorithm % 2 == 1 ? "1.3.101.112" : "1.3.101.113";
    }

    /** The whole DER element, tag 6 included. */
    static byte[] encode(String oid) {
        try {
            return new Oid(oid).getDER();
        } catch (GSSException ex) {
            throw new ParseException(ex);
        }
    }

    /** The dotted form of an OBJECT IDENTIFIER's content bytes. */
    static String decode(byte[] content) {
        ByteWriter writer = new ByteWriter();
        writer.writeTagged(content, 6);
        try {
            return new Oid(writer.toByteArray()).toString();
        } catch (GSSException ex) {
            throw new ParseException(ex);
        }
    }
}
