/*
 * Keeps the key and IV of a symmetric cipher, checks their sizes against the subclass's tables,
 * and builds engines through createEncryptor and createDecryptor. A missing key or IV is filled
 * with random bytes the first time an engine is requested. The stored values are then reused, so
 * an encryptor and a decryptor from the same object share them.
 */
package VelneRia;

/**
 * A symmetric cipher: key and IV with their legal sizes (in bits), the chain mode
 * (chainMode, 1 = CBC) and the padding (padding, 3 = zeros), and the engines made from
 * them.
 */
public abstract class BaseCipher {
    protected byte[] key;
    protected byte[] iv;
    protected KeySizes[] blockSizes;
    protected KeySizes[] keySizes;
    protected int ivSize;
    protected int blockSize;
    protected int keySize;
    protected int chainMode;
    protected int padding;

    public void setKey(byte[] value) throws CipherException {
        // Sizes are compared in bits: a 24-byte key is 192 bits and fits a range 128 to 256 with
        // step 64, since (192 - 128) % 64 is 0. A 20-byte key (160 bits) fits no such range and
        // throws.
        int bits = value.length * 8;
        for (KeySizes range : keySizes) {
            // A step of 0 allows only the minimum size.
            if (bits == range.getMin() || (range.getStep() > 0 && bits >= range.getMin()
                    && bits <= range.getMax() && (bits - range.getMin()) % range.getStep() == 0)) {
                key = value.clone();
                return;
            }
        }
        throw new CipherException("Specified key is not a valid size for this algorithm.");
    }

    public void setIv(byte[] value) throws CipherException {
        // The IV must match ivSize exactly; no range applies.
        if (value.length * 8 != ivSize) {
            throw new CipherException("Specified initialization vector (IV) does not match the block size for this algorithm.");
        }
        iv = value.clone();
    }

    /** Only authenticating ciphers take associated data. */
    public void setAssociatedData(byte[] associatedData) throws CipherException {
        throw new CipherException("Associated data is not supported by this cipher.");
    }

    public void generateKey() throws CipherException {
        setKey(RandomBytes.generate(keySize / 8));
    }

    public void generateIv() throws CipherException {
        setIv(RandomBytes.generate(ivSize / 8));
    }

    public CipherEngine getEncryptor() throws CipherException {
        prepare();
        return createEncryptor(key, iv);
    }

    public CipherEngine getDecryptor() throws CipherException {
        prepare();
        return createDecryptor(key, iv);
    }

    private void prepare() throws CipherException {
        if (key == null) {
            generateKey();
        }
        if (iv == null) {
            generateIv();
        }
    }

    public abstract CipherEngine createEncryptor(byte[] key, byte[] iv) throws CipherException;

    public abstract CipherEngine createDecryptor(byte[] key, byte[] iv) throws CipherException;
}
