/*
 * Compares the library's cipher classes with JDK reference results: Blowfish through
 * BlockCipherSpec, a keyed block transform, AES-GCM fed in chunks through AbstractBlockCipher, a
 * password-keyed AES coder and Ed25519 public keys. GcmCipher plugs the JDK's AES/GCM into
 * AbstractAeadCipher, and ChunkCipher wraps it so that output written piece by piece can be
 * compared with a single JDK doFinal. run feeds a byte array into an AesEncryptor through its
 * inputs and collects everything it writes. hex is shared with BerTest for byte literals.
 */
package VelneRia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class CryptoTest {
    /**
     * Upper-case digits so formatted output matches the literals; parseHex itself accepts either
     * case.
     */
    static final HexFormat HEX = HexFormat.of().withUpperCase();

    /**
     * Spaces only group bytes in the literals and are removed before parsing.
     */
    static byte[] hex(String s) {
        return HEX.parseHex(s.replace(" ", ""));
    }

    @Test
    public void blowfishCbcThroughBlockCipherSpec() throws Exception {
        BlockCipherSpec spec = new BlockCipherSpec();
        byte[] key = hex("000102030405060708090A0B0C0D0E0F");
        spec.setKey(key);
        // An all-zero 8-byte IV, the size of one Blowfish block.
        spec.setIv(new byte[8]);
        byte[] plain = "ABCDEFGHabcdefgh".getBytes();
        // Only the first 8-byte block is checked against the literal; all 16 bytes are then
        // compared with the JDK's Blowfish/CBC/NoPadding under the same key and IV.
        byte[] encrypted = spec.getEncryptor().doFinal(plain, 0, 16);
        assertEquals("3B2BB219AC553FC8", HEX.formatHex(encrypted, 0, 8));
        Cipher jdk = Cipher.getInstance("Blowfish/CBC/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(new byte[8]));
        assertArrayEquals(jdk.doFinal(plain), encrypted);
        assertArrayEquals(plain, spec.getDecryptor().doFinal(encrypted, 0, 16));
    }

    @Test
    public void blowfishKeySizesAndBlocks() throws Exception {
        BlockCipherSpec spec = new BlockCipherSpec();
        try {
            // 2- and 8-byte keys are refused while short keys are not allowed.
            spec.setKey(new byte[2]);
            fail();
        } catch (CipherException expected) {
        }
        try {
            spec.setKey(new byte[8]);
            fail();
        } catch (CipherException expected) {
        }
        spec.generateKey();
        spec.generateIv();
        try {
            // 5 bytes are not a whole 8-byte block and there is no padding, so the input is
            // refused.
            spec.getEncryptor().doFinal(new byte[5], 0, 5);
            fail("no padding: a short block is refused");
        } catch (CipherException expected) {
        }
        // allowShortKeys is static and shared, so the finally block resets it even when an
        // assertion fails, keeping it from reaching other tests.
        CryptoConfig.allowShortKeys = true;
        try {
            BlockCipherSpec shortKey = new BlockCipherSpec();
            shortKey.setKey(new byte[8]);
            shortKey.setIv(new byte[8]);
            // With the flag set, the 8-byte key is accepted and encrypts a zero block to a fixed
            // value.
            assertEquals("4EF997456198DD78", HEX.formatHex(shortKey.getEncryptor().doFinal(new byte[8], 0, 8)));
        } finally {
            CryptoConfig.allowShortKeys = false;
        }
    }

    @Test
    public void keyedBlockTransformRoundTrip() throws Exception {
        byte[] key = hex("000102030405060708090A0B0C0D0E0F");
        // With 0 as third argument, one 8-byte block is encrypted to a fixed value.
        CipherEngine ecb = new KeyedBlockTransform(key, new byte[8], 0, 1, 0);
        assertEquals("497DF3D072612CB5", HEX.formatHex(ecb.doFinal("ABCDEFGH".getBytes(), 0, 8)));
        byte[] iv = hex("0102030405060708");
        byte[] plain = "ABCDEFGHABCDEFGH".getBytes();
        byte[] out = new byte[16];
        // With 1 as third argument, update writes all 16 bytes and two equal input blocks give
        // different output blocks.
        assertEquals(16, new KeyedBlockTransform(key, iv, 1, 1, 0).update(plain, 0, 16, out, 0));
        assertFalse(Arrays.equals(Arrays.copyOf(out, 8), Arrays.copyOfRange(out, 8, 16)));
        // The same key and IV with 3 as last argument turn the output back into the input.
        assertArrayEquals(plain, new KeyedBlockTransform(key, iv, 1, 1, 3).doFinal(out, 0, 16));
    }

    /** AES-GCM from the JDK, as a library caller would supply it. */
    static class GcmCipher extends AbstractAeadCipher {
        /**
         * Sizes are in bits: keys of 128, 192 or 256, tags from 96 to 128 in steps of 8, and
         * 128-bit blocks.
         */
        GcmCipher() {
            keySizes = new KeySizes[] { new KeySizes(128, 256, 64) };
            validTagLengths = new KeySizes[] { new KeySizes(96, 128, 8) };
            blockSize = 128;
        }

        @Override
        public AeadCipherEngine createEncryptorEngine(byte[] key, byte[] iv, byte[] nonce) throws CipherException {
            // The iv argument is unused; GCM takes the nonce, and the associated data comes from
            // the inherited field here and from the argument on decryption.
            return engine(Cipher.ENCRYPT_MODE, key, nonce, associatedData);
        }

        @Override
        public AeadCipherEngine createDecryptorEngine(byte[] key, byte[] iv, byte[] nonce, byte[] ad) throws CipherException {
            return engine(Cipher.DECRYPT_MODE, key, nonce, ad);
        }

        AeadCipherEngine engine(int mode, byte[] key, byte[] nonce, byte[] ad) throws CipherException {
            // GCMParameterSpec takes the tag length in bits, while the tag is cut from the output
            // in bytes, e.g. 128 bits gives 16.
            int tagBytes = getTagLength() / 8;
            try {
                Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
                gcm.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(getTagLength(), nonce));
                // The JDK requires associated data before any other input, so it is passed right
                // after init.
                gcm.updateAAD(ad);
                return new AeadCipherEngine() {
                    byte[] tag;

                    public int update(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
                        return gcm.update(in, off, len, out, outOff);
                    }

                    // The JDK appends the tag to ciphertext when encrypting and expects it after
                    // the ciphertext when decrypting; this engine keeps the tag apart, so callers
                    // see only ciphertext and fetch the tag through getMac.
                    public byte[] doFinal(byte[] in, int off, int len) throws Exception {
                        // Decryption feeds the data, then the tag stored by verifyMac as the last
                        // input, so the JDK checks it in doFinal; verifyMac therefore has to be
                        // called first.
                        if (mode == Cipher.DECRYPT_MODE) {
                            gcm.update(in, off, len);
                            return gcm.doFinal(tag);
                        }
                        // Splits the JDK's ciphertext-plus-tag output, keeping the last tagBytes
                        // bytes as the tag.
                        byte[] all = gcm.doFinal(in, off, len);
                        tag = Arrays.copyOfRange(all, all.length - tagBytes, all.length);
                        return Arrays.copyOf(all, all.length - tagBytes);
                    }

                    public byte[] getMac() {
                        return tag;
                    }

                    // Only stores the expected tag; the check itself happens in the JDK's doFinal
                    // on decryption.
                    public void verifyMac(byte[] expected) {
                        tag = expected;
                    }
                };
            } catch (Exception ex) {
                // Any JDK failure, such as a bad key or nonce, is rethrown as CipherException with
                // the same message.
                throw new CipherException(ex.getMessage());
            }
        }
    }

    static class ChunkCipher extends AbstractBlockCipher {
        ChunkCipher(boolean encrypting) throws CipherException {
            GcmCipher gcm = new GcmCipher();
            // The key is set on the GCM cipher before it is stored, so each instance is ready for
            // initCipher.
            gcm.setKey(new byte[16]);
            cipher = gcm;
            this.encrypting = encrypting;
        }
    }

    @Test
    public void aeadOverChunks() throws Exception {
        byte[] aad = "ad".getBytes();
        byte[] plain = "hello world, hello".getBytes();
        ChunkCipher enc = new ChunkCipher(true);
        // Associated data, a tag length of 16 and a 12-byte nonce; the JDK reference below uses
        // the same key, nonce and data with a 128-bit tag.
        enc.initCipher(aad, 16, new byte[12]);
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        // The last argument marks the final chunk, after which the tag is appended.
        sealed.write(enc.encryptWithTag(plain, 0, 6, false));
        // The engine gives out the 6 bytes it kept and 10 of these: 16 for an 11-byte chunk.
        sealed.write(enc.encryptWithTag(plain, 6, 11, false));
        sealed.write(enc.encryptWithTag(plain, 17, 1, true));
        Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new GCMParameterSpec(128, new byte[12]));
        jdk.updateAAD(aad);
        byte[] expected = jdk.doFinal(plain);
        // The chunks 6 + 11 + 1 cover all 18 plaintext bytes, and the joined output, ciphertext
        // then tag, must equal the JDK's single doFinal.
        assertArrayEquals(expected, sealed.toByteArray());

        ChunkCipher dec = new ChunkCipher(false);
        dec.initCipher(aad, 16, new byte[12]);
        ByteArrayOutputStream opened = new ByteArrayOutputStream();
        opened.write(dec.decryptWithTag(expected, 0, 6, false));
        // The final chunk carries the remaining ciphertext together with the 16-byte tag at its
        // end.
        opened.write(dec.decryptWithTag(expected, 6, expected.length - 6, true));
        assertEquals("hello world, hello", opened.toString());

        // Flipping one bit of the last byte corrupts the tag, and the JDK's AEADBadTagException
        // reaches the caller unwrapped.
        expected[expected.length - 1] ^= 1;
        ChunkCipher bad = new ChunkCipher(false);
        bad.initCipher(aad, 16, new byte[12]);
        try {
            bad.decryptWithTag(expected, 0, expected.length, true);
            fail();
        } catch (AEADBadTagException ex) {
        }
        try {
            // A tag length of 5 falls outside the allowed range.
            new ChunkCipher(true).initCipher(aad, 5, new byte[12]);
            fail();
        } catch (CipherException ex) {
            assertEquals("Tag length is not valid.", ex.getMessage());
        }
    }

    /**
     * The timeout makes the test fail instead of hang if checking a range whose step is 0 never
     * ends.
     */
    @Test(timeout = 5000)
    public void aeadSingleSizeTagRange() throws Exception {
        GcmCipher gcm = new GcmCipher();
        // A range holding only 128, with step 0.
        gcm.validTagLengths = new KeySizes[] { new KeySizes(128, 128, 0) };
        gcm.setTagLength(128);
        try {
            gcm.setTagLength(96);
            fail();
        } catch (CipherException expected) {
        }
    }

    /**
     * The input callback copies up to len bytes from where the last call stopped and returns -1
     * once the input is used up; pos is a one-element array so the lambda can update it.
     */
    static byte[] run(AesEncryptor coder, byte[] input) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] pos = {0};
        coder.inputs.add((b, off, len) -> {
            int n = Math.min(len, input.length - pos[0]);
            System.arraycopy(input, pos[0], b, off, n);
            pos[0] += n;
            return n == 0 ? -1 : n;
        });
        // Every block the coder writes is appended to out.
        coder.outputs.add(out::write);
        coder.process();
        return out.toByteArray();
    }

    static AesEncryptor coder(boolean encrypt, byte[] props) throws Exception {
        AesEncryptor coder = new AesEncryptor(encrypt);
        assertTrue(coder.usesHeader());
        coder.setProperties(props);
        coder.password = "abc";
        // The key is derived last, after the properties and the password it depends on are set.
        coder.derivePasswordKey();
        return coder;
    }

    @Test
    public void sevenZipAesCoder() throws Exception {
        byte[] iv = hex("000102030405060708090A0B0C0D0E0F");
        // Two property bytes, then the 16-byte IV.
        byte[] props = new byte[18];
        props[0] = 0x42;
        props[1] = 0x0F;
        System.arraycopy(iv, 0, props, 2, 16);
        AesEncryptor enc = coder(true, props);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        // The expected key is SHA-256 over four rounds, each hashing the password in UTF-16LE
        // followed by the round number as an 8-byte little-endian counter.
        for (int i = 0; i < 4; i++) {
            sha.update("abc".getBytes("UTF-16LE"));
            sha.update(new byte[] { (byte) i, 0, 0, 0, 0, 0, 0, 0 });
        }
        byte[] key = sha.digest();
        assertArrayEquals(key, enc.getKey());

        // "hello" is 5 bytes; the coder zero-fills it to one 16-byte AES block, which must match
        // the JDK's CBC output for the same filled block.
        byte[] sealed = run(enc, "hello".getBytes());
        Cipher jdk = Cipher.getInstance("AES/CBC/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        assertArrayEquals(jdk.doFinal(Arrays.copyOf("hello".getBytes(), 16)), sealed);
        // Decrypting returns the whole filled block; the zero fill is not removed.
        assertArrayEquals(Arrays.copyOf("hello".getBytes(), 16), run(coder(false, props), sealed));
        try {
            // 5 bytes are not a whole block, and the coder's CipherException comes out as the
            // cause of a ParseException.
            run(coder(false, props), new byte[5]);
            fail();
        } catch (ParseException ex) {
            assertTrue(ex.getCause() instanceof CipherException);
        }

        // Flags C0 and sizes FF: a 16-byte salt, which goes into every round, then the 16-byte IV.
        byte[] salted = new byte[34];
        salted[0] = (byte) 0xC2;
        salted[1] = (byte) 0xFF;
        Arrays.fill(salted, 2, 18, (byte) 0x5A);
        System.arraycopy(iv, 0, salted, 18, 16);
        // digest() above reset sha, so these rounds start fresh; here the salt precedes the
        // password in each round.
        for (int i = 0; i < 4; i++) {
            sha.update(salted, 2, 16);
            sha.update("abc".getBytes("UTF-16LE"));
            sha.update(new byte[] { (byte) i, 0, 0, 0, 0, 0, 0, 0 });
        }
        key = sha.digest();
        assertArrayEquals(key, coder(true, salted).getKey());
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // 32 zero bytes are two whole blocks, so no fill is added and the 32-byte output must
        // equal the JDK's.
        assertArrayEquals(jdk.doFinal(new byte[32]), run(coder(true, salted), new byte[32]));
    }

    @Test
    public void edDsaKeys() throws Exception {
        try {
            // Parameter set 7 is refused with code 280.
            new EdDsaParameterSpec(7);
            fail();
        } catch (ParseException ex) {
            assertEquals(280, ex.getCode());
        }
        PublicKey jdk = KeyPairGenerator.getInstance("Ed25519").generateKeyPair().getPublic();
        byte[] encoded = jdk.getEncoded();
        // The raw key is the last 32 bytes of the JDK's X.509 encoding, and EdDsaPublicKey must
        // rebuild that encoding exactly from them.
        byte[] raw = Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length);
        EdDsaPublicKey key = new EdDsaPublicKey(raw, new EdDsaParameterSpec(3));
        assertArrayEquals(encoded, key.getEncoded());
        HashSet<EdDsaPublicKey> set = new HashSet<>();
        set.add(key);
        // A key built from a cloned copy of the same bytes is equal and hashes alike, so the set
        // keeps one entry.
        set.add(new EdDsaPublicKey(raw.clone(), new EdDsaParameterSpec(3)));
        assertEquals(1, set.size());
    }
}
