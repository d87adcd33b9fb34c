package VelneRia;

/**
 * <p>
 * AbstractAeadCipher is a base class that implements traditional AEAD data transforms.
 * </p>
 * <p>
 * Sub classes must implement the <i>createEncryptorEngine</i> and <i>createDecryptorEngine</i> methods.
 * </p>
 */
public abstract class AbstractAeadCipher extends BaseCipher {
  /**
   * Associated Data (AD)
   * @see #setAssociatedData(byte[])
   */
  protected byte[] associatedData = new byte[0]; //Needs to be 0 length if not defined.
  /**
   * Nonce value
   */
  private byte[] nonce = new byte[0];
  /**
   * Tag Length
   * @see #setTagLength(int)
   * @see #isValidTagLength(int)
   */
  private int tagLength;
  /**
   * Ranges of valid tag lengths, each with a minimum, a maximum and a step
   */
  protected KeySizes[] validTagLengths = null;

  public void setNonce(byte[] nonce) {
    this.nonce = nonce.clone();
  }

  public void setAssociatedData(byte[] associatedData) throws CipherException {
    this.associatedData = associatedData;
  }

  public int getTagLength() {
    return tagLength;
  }

  public void setTagLength(int tlen) throws CipherException {
    if (tlen != 0 && !isValidTagLength(tlen)) {
      throw new CipherException("Tag length is not valid.");
    }
    this.tagLength = tlen;
  }

  @Override
  public void setIv(byte[] iv) {
    this.iv = iv.clone();
  }

  /**
   * Implementing classes must be able to provide the respective encryptor
   *
   * @param key the secret key for the underlying cipher.
   * @param iv the IV (if any) to set in the cipher.
   * @param nonce the Nonce value to set in the cipher.
   * @return the configured encryptor
   * @throws CipherException
   */
  abstract public AeadCipherEngine createEncryptorEngine(byte[] key, byte[] iv, byte[] nonce) throws CipherException;

  /**
   * Implementing classes must be able to provide the respective decryptor
   *
   * @param key byte[] - the secret key for the underlying cipher.
   * @param iv byte[] - the IV (if any) to set in the cipher.
   * @param nonce byte[] - the Nonce value to set in the cipher.
   * @param associatedData byte[] - the associated data to set in the cipher
   * @return the configured decryptor
   * @throws CipherException
   */
  abstract public AeadCipherEngine createDecryptorEngine(byte[] key, byte[] iv, byte[] nonce, byte[] associatedData) throws CipherException;

  /**
   * <p>
   * Returns the standard encryptor for the cipher.
   * </p>
   * <p>
   * If no key has been set yet, one is generated first.
   * </p>
   */
  @Override
  public CipherEngine getEncryptor() throws CipherException {
    if (key == null) {
      generateKey();
    }
    return createEncryptor(key, iv, nonce);
  }

  /**
   * <p>
   * Returns the standard decryptor for the cipher.
   * </p>
   */
  @Override
  public CipherEngine getDecryptor() throws CipherException {
    return createDecryptor(key, iv, nonce);
  }

  @Override
  public CipherEngine createEncryptor(byte[] key, byte[] iv) throws CipherException {
    return createEncryptorEngine(key, iv, nonce);
  }

  @Override
  public CipherEngine createDecryptor(byte[] key, byte[] iv) throws CipherException {
    return createDecryptorEngine(key, iv, nonce, this.associatedData);
  }

  public AeadCipherEngine createEncryptor(byte[] key, byte[] iv, byte[] nonce) throws CipherException {
    return createEncryptorEngine(key, iv, nonce);
  }

  public AeadCipherEngine createDecryptor(byte[] key, byte[] iv, byte[] nonce) throws CipherException {
    return createDecryptorEngine(key, iv, nonce, this.associatedData);
  }

  /**
   * Checks if the given tag length is accepteable for the chosen block mode
   *
   * @param tlen int - the tag length to check
   * @return boolean - True if this tag length is acceptable for this block mode,
   *         False if not.
   */
  private boolean isValidTagLength(int tlen) {
    for (int i = 0; i < validTagLengths.length; i++) {
      KeySizes range = validTagLengths[i];
      for (int tlenCheck = range.getMin(); tlenCheck <= range.getMax();
           tlenCheck += range.getStep() == 0 ? range.getMax() + 1 - tlenCheck : range.getStep()) {
        if (tlenCheck == tlen) {
          return true;
        }
      }
    }
    return false;
  }
}
