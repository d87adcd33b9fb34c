package VelneRia;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The P_SHA-1 key derivation of TLS and WS-SecureConversation: the bytes of
 * HMAC-SHA1(secret, A(i) + label + seed), A(0) = label + seed, A(i) = HMAC-SHA1(secret, A(i-1)).
 */
public class PseudoRandomFunction {
    private final byte[] secret;

    public PseudoRandomFunction(byte[] secret) {
        this.secret = secret;
    }

    public byte[] derive(byte[] label, byte[] seed, int bits) throws CryptoException {
        return derive(label, seed, bits, 0);
    }

    /**
     * The bits/8 bytes of the output that start at offset.
     */
    public byte[] derive(byte[] label, byte[] seed, int bits, int offset) throws CryptoException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] labelSeed = ByteArrays.concat(label, seed);
            byte[] result = new byte[offset + bits / 8];
            byte[] a = labelSeed;
            for (int done = 0; done < result.length; done += 20) {
                a = mac.doFinal(a);
                mac.update(a);
                byte[] block = mac.doFinal(labelSeed);
                System.arraycopy(block, 0, result, done, Math.min(20, result.length - done));
            }
            return ByteArrays.copyRange(result, offset, bits / 8);
        } catch (java.security.GeneralSecurityException e) {
            throw new CryptoException("500", StringUtils.describe(e), e);
        }
    }
}
