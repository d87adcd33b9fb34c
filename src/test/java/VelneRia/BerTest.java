/*
 * Exercises the BER elements and parsers in two ways: one-shot decode, which needs all input and
 * reports faults as ParseException codes, and decodeFrom, which takes the bytes present, returns
 * the offset it reached and is called again with more input from that offset until complete is
 * set. After decoding, getBytes re-encodes the element, and several tests require it to give back
 * the input bytes, with indefinite lengths turned into definite ones. Hex literals go through
 * CryptoTest.hex, so spaces in them only group fields. The EC key test checks the encoders against
 * the JDK's own PKCS#8 and X.509 encodings.
 */
package VelneRia;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import org.junit.Test;

public class BerTest {
    static byte[] hex(String s) {
        return CryptoTest.hex(s);
    }

    /**
     * Returns the ParseException code from decode, or -1 when decoding succeeds, so an
     * assertEquals on a code also fails if no error was raised.
     */
    static int code(BerElement element, byte[] input) {
        try {
            element.decode(input);
        } catch (ParseException ex) {
            return ex.getCode();
        }
        return -1;
    }

    @Test
    public void elementDecodeEncodeAndResume() {
        // The header 04 82 01 00 is tag 4 with a two-byte long-form length of 0x0100 = 256, so 4
        // header bytes plus 256 content bytes fill the 260-byte array; the last content byte is
        // set to 7 so the round trip also checks the tail.
        byte[] input = new byte[260];
        System.arraycopy(hex("04820100"), 0, input, 0, 4);
        input[259] = 7;
        BerElement element = new BerElement();
        element.setTag(4);
        // With only 3 bytes the header is incomplete and decodeFrom stays at offset 0; with 100
        // bytes it consumes the 4-byte header and stops, since the content runs up to byte 260.
        assertEquals(0, element.decodeFrom(Arrays.copyOf(input, 3), 0));
        assertEquals(4, element.decodeFrom(Arrays.copyOf(input, 100), 0));
        assertFalse(element.complete);
        // Resuming from the returned offset 4 with the full array finishes the content; the return
        // is the end offset 260, not a count of new bytes.
        assertEquals(260, element.decodeFrom(input, 4));
        assertTrue(element.complete);
        assertEquals(256, element.contentLength);
        assertEquals(4, element.headerLength);
        assertArrayEquals(input, element.getBytes());
        // The two given bytes are wrapped unchanged under tag 3 with length 2.
        assertArrayEquals(hex("030200FF"), new BerBitString(hex("00FF")).getBytes());
    }

    @Test
    public void elementErrors() {
        BerElement octets = new BerElement();
        octets.setTag(4);
        // 0x1F in the first byte has all five low tag bits set, the multi-byte tag form; decode
        // rejects this input with code 305.
        assertEquals(305, code(new BerElement(), hex("1F0100")));
        // Length byte 0x85 announces five length bytes; this input is rejected with code 446.
        assertEquals(446, code(new BerElement(), hex("04850000000001")));
        // The header claims 3 content bytes but only 2 follow; decode, unlike decodeFrom, fails
        // here with 447 instead of waiting for more input.
        assertEquals(447, code(octets, hex("04030102")));
        octets = new BerElement();
        octets.setTag(4);
        // 0x24 is tag 4 with the constructed bit set, followed by the indefinite length 0x80; an
        // element set to tag 4 rejects this input with 702.
        assertEquals(702, code(octets, hex("2480040100000000")));
        try {
            // 0x31 is read where the sequence tag 0x30 is required; the message gives both tags in
            // decimal, 48 expected and 49 found.
            new TaggedSequence().decode(hex("3103020105"));
            fail();
        } catch (ParseException ex) {
            assertEquals(222, ex.getCode());
            assertEquals("ASN type mismatch. Expected: 48 Found: 49", ex.getMessage());
        }
    }

    @Test
    public void indefiniteLengths() {
        ContentInfoParser info = new ContentInfoParser();
        // Both the outer sequence and the [0] wrapper use indefinite length (0x80), each closed by
        // a 0000 end-of-contents pair.
        info.decode(hex("3080 06092A864886F70D010701 A080 04026869 0000 0000"));
        // Re-encoding gives definite lengths: [0] holds the 4-byte octet string, and the outer
        // 0x11 = 17 is the 11-byte OID element plus the 6-byte [0] element.
        assertArrayEquals(hex("3011 06092A864886F70D010701 A004 04026869"), info.getBytes());
    }

    @Test
    public void contentInfo() {
        byte[] input = hex("3011 06092A864886F70D010701 A004 04026869");
        ContentInfoParser info = new ContentInfoParser();
        // The 10-byte prefix ends inside the 9-byte OID content; offset 4 is just past the outer
        // header and the OID header, so nested headers are consumed before their content is all
        // present.
        assertEquals(4, info.decodeFrom(Arrays.copyOf(input, 10), 0));
        assertFalse(info.complete);
        // 19 is the whole input: 2 header bytes plus 17 content bytes.
        assertEquals(19, info.decodeFrom(input, 4));
        assertTrue(info.complete);
        assertEquals("1.2.840.113549.1.7.1", info.header.contentType);
        assertArrayEquals(hex("6869"), info.contentParser.content);
        assertArrayEquals(input, info.getBytes());

        ContentInfoParser empty = new ContentInfoParser();
        // Without the optional [0] section the outer length covers only the 11-byte OID element;
        // the section reads as disabled and is left out when encoding.
        empty.decode(hex("300B 06092A864886F70D010701"));
        assertFalse(empty.contentSection.isEnabled());
        assertArrayEquals(hex("300B 06092A864886F70D010701"), empty.getBytes());
        try {
            // The OID content 2A 03 is 1.2.3, as the message shows, which is not a recognized
            // content type and gives code 224.
            new ContentInfoParser().decode(hex("3009 06022A03 A003 040100"));
            fail();
        } catch (ParseException ex) {
            assertEquals(224, ex.getCode());
            assertEquals("Unrecognized Content-Type object identifier 1.2.3", ex.getMessage());
        }
    }

    /**
     * RECORD is 32 bytes: an INTEGER, a SET, a SEQUENCE holding an OID, a [1] element and an octet
     * string, hence the 0x20 length of the sequence wrapping it below.
     */
    static final String RECORD = "020100 3103020105 300B06092A864886F70D010701 A105300306012A 0402AABB";

    @Test
    public void authEnvelopedDataResumesAtEveryCut() {
        // Lengths follow from RECORD: [0] is 2 + 32 = 34 (0x22) and the outer 49 (0x31) adds the
        // 13-byte OID element; flagged appends a 7-byte [2] element, giving 39 (0x27), 41 (0x29)
        // and 56 (0x38).
        byte[] plain = hex("3031 060B2A864886F70D0109100117 A022 3020" + RECORD);
        byte[] flagged = hex("3038 060B2A864886F70D0109100117 A029 3027" + RECORD + "A205300306012B");
        for (byte[] input : new byte[][] { plain, flagged }) {
            // Cutting the input at every length from 1 to one byte short shows that decodeFrom can
            // stop and resume at any byte, inside headers as well as nested content.
            for (int cut = 1; cut < input.length; cut++) {
                ContentInfoParser info = new ContentInfoParser();
                int off = info.decodeFrom(Arrays.copyOf(input, cut), 0);
                assertFalse(info.complete);
                info.decodeFrom(input, off);
                assertTrue("cut " + cut, info.complete);
                AuthEnvelopedDataParser record = (AuthEnvelopedDataParser) info.contentParser;
                // unauthAttrs is enabled only when the trailing [2] element is present.
                assertEquals(input == flagged, record.unauthAttrs.isEnabled());
                assertArrayEquals("cut " + cut, input, info.getBytes());
            }
        }
        AuthEnvelopedDataParser record = new AuthEnvelopedDataParser();
        record.decode(hex("3020" + RECORD));
        // The [1] element decodes to one inner element and keeps its original header bytes A105.
        assertEquals(1, record.authAttrs.elements.size());
        assertArrayEquals(hex("A105"), record.authAttrs.headerBytes);
        assertArrayEquals(hex("AABB"), record.mac.content);
        // Replacing the leading INTEGER 020100 with the same-size octet string 040100 keeps every
        // length valid, so the only fault is the unexpected tag, code 222.
        assertEquals(222, code(new AuthEnvelopedDataParser(), hex("3020 040100" + RECORD.substring(6))));
    }

    @Test
    public void taggedSequenceAndSetResumeAtEveryCut() {
        // Nine content bytes: INTEGER 5, then one-byte context-specific primitives [0] and [1].
        String parts = "020105 800101 810102";
        // The sequence and the set each appear with a definite length and with indefinite length
        // closed by 0000.
        for (String input : new String[] { "3009" + parts, "3080" + parts + "0000", "3106020101020102", "3180020101020102 0000" }) {
            byte[] bytes = hex(input);
            boolean set = input.startsWith("31");
            BerElement whole = set ? new SetEncoder() : new TaggedSequence();
            whole.decode(bytes);
            // Either length form is encoded back in definite form.
            assertArrayEquals(input, hex(set ? "3106020101020102" : "3009" + parts), whole.getBytes());
            for (int cut = 1; cut < bytes.length; cut++) {
                BerElement element = set ? new SetEncoder() : new TaggedSequence();
                // Each partial decode must stay incomplete, and finishing it from the returned
                // offset must give the same content and encoding as the one-shot decode.
                int off = element.decodeFrom(Arrays.copyOf(bytes, cut), 0);
                assertFalse(input + " cut " + cut, element.complete);
                element.decodeFrom(bytes, off);
                assertTrue(input + " cut " + cut, element.complete);
                assertArrayEquals(input + " cut " + cut, whole.content, element.content);
                assertArrayEquals(input + " cut " + cut, whole.getBytes(), element.getBytes());
            }
        }
    }

    @Test
    public void setsOfElements() {
        ExtensionBlock extensions = new ExtensionBlock();
        // One SEQUENCE holding a single inner SEQUENCE of an OID, a BOOLEAN and an octet string;
        // it decodes into one ExtensionPair and re-encodes unchanged.
        extensions.decode(hex("300E 300C0603551D130101FF04023000"));
        assertEquals(1, extensions.elements.size());
        assertTrue(extensions.elements.get(0) instanceof ExtensionPair);
        assertArrayEquals(hex("300E 300C0603551D130101FF04023000"), extensions.getBytes());

        ExtendedCertificateSequence certs = new ExtendedCertificateSequence();
        certs.decode(hex("3105 3003020101"));
        assertArrayEquals(hex("3105 3003020101"), certs.getBytes());

        // Each list checks element types when encoding: appending a bare BerValue makes getBytes
        // throw code 222.
        for (ElementBase list : new ElementBase[] { new SetEncoder(), extensions, certs }) {
            list.elements.add(new BerValue());
            try {
                list.getBytes();
                fail();
            } catch (ParseException ex) {
                assertEquals(222, ex.getCode());
            }
        }
    }

    @Test
    public void fixedSequences() {
        SequenceEncoder pair = new SequenceEncoder();
        // The first field goes to header and the second to body.
        pair.decode(hex("3008 06032A0304 040100"));
        assertArrayEquals(hex("2A0304"), pair.header.content);
        assertArrayEquals(hex("00"), pair.body.content);
        assertArrayEquals(hex("3008 06032A0304 040100"), pair.getBytes());

        ThreeStageCodec three = new ThreeStageCodec();
        // The middle field 0500 has tag 5 and no content.
        three.decode(hex("3008 020101 0500 0C0161"));
        assertEquals(5, three.stage2.tag);
        assertArrayEquals(hex("3008 020101 0500 0C0161"), three.getBytes());
    }

    /**
     * Right-aligns a non-negative value into exactly 32 bytes: toByteArray may give 33 bytes with
     * a leading sign byte, which is dropped, or fewer than 32, which are left-padded with zeros;
     * e.g. a 31-byte value gets one leading zero.
     */
    static byte[] fixed(BigInteger value) {
        byte[] b = value.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(32, b.length);
        System.arraycopy(b, b.length - n, out, 32 - n, n);
        return out;
    }

    @Test
    public void ecKeyEncodingsMatchTheJdk() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        ECPrivateKey priv = (ECPrivateKey) pair.getPrivate();
        ECPublicKey pub = (ECPublicKey) pair.getPublic();

        EcKeyInfoEncoder encoder = new EcKeyInfoEncoder();
        encoder.keyInfo = new EcKeyData();
        // The OID of secp256r1, the curve the generator was initialized with.
        encoder.keyInfo.curveOid = "1.2.840.10045.3.1.7";
        encoder.keyInfo.privateKey = fixed(priv.getS());
        // With only the private scalar set, the encoding must match the JDK's PKCS#8 output byte
        // for byte.
        assertArrayEquals(priv.getEncoded(), encoder.getBytes());

        encoder.keyInfo.publicX = fixed(pub.getW().getAffineX());
        encoder.keyInfo.publicY = fixed(pub.getW().getAffineY());
        byte[] full = encoder.getBytes();
        // Adding both 32-byte coordinates pushes the outer length past 127, so the length field
        // takes the long form 0x81 with one length byte.
        assertEquals(0x81, full[1] & 0xFF);
        // The JDK reads the full encoding back and finds the same private scalar.
        ECPrivateKey read = (ECPrivateKey) KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(full));
        assertEquals(priv.getS(), read.getS());

        EcPublicKeyEncoder spki = new EcPublicKeyEncoder();
        spki.curveName = "1.2.840.10045.3.1.7";
        // The point bytes are copied after one leading zero byte, and the result must equal the
        // JDK's X.509 public key encoding.
        byte[] point = encoder.keyInfo.encodePublicKey(false);
        spki.publicKey = new byte[point.length + 1];
        System.arraycopy(point, 0, spki.publicKey, 1, point.length);
        assertArrayEquals(pub.getEncoded(), spki.getBytes());
    }

    @Test
    public void contextTaggedValue() {
        ContextTaggedValue value = new ContextTaggedValue();
        value.writeString("ab");
        value.writeLong(300);
        // Each write takes the next context tag, [0] then [1]: "ab" as 80 02 61 62 and 300 as 81
        // 02 01 2C, since 300 = 0x012C needs two bytes; these 8 content bytes sit under the FF29
        // header.
        assertArrayEquals(hex("FF29 08 80026162 8102012C"), value.toByteArray());
    }
}
