package VelneRia;

import java.security.MessageDigest;

/**
 * A hash computed block by block: update hashes its input and copies it to the output buffer,
 * finish hashes the rest and completes the hash.
 */
class DigestEngine {
    private final MessageDigest digest;
    byte[] hash;

    DigestEngine(MessageDigest digest) {
        this.digest = digest;
    }

    public int update(byte[] in, int off, int len, byte[] out, int outOff) {
        digest.update(in, off, len);
        System.arraycopy(in, off, out, outOff, len);
        return len;
    }

    public byte[] finish(byte[] in, int off, int len) {
        digest.update(in, off, len);
        hash = digest.digest();
        return hash;
    }
}
