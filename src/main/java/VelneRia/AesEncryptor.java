/*
 * Streams input through an AES256 cipher from CryptoFactory, encrypting or decrypting as fixed at
 * construction, in 16-byte blocks. setProperties parses a header into work factor, salt and IV.
 * derivePasswordKey turns the inherited password and that salt into the key by repeated SHA-256
 * hashing. process uses whatever key and iv the fields hold when it runs.
 */
package VelneRia;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

class AesEncryptor extends BaseStreamCipher {
  private boolean encrypt;
  private int blockSize = 16;
  private byte[] key;
  private int workFactor = 19;
  private byte[] iv = new byte[16];
  private int ivLength = 8;
  private int saltLength = 0;
  private byte[] salt = new byte[16];

  /**
   * Fills the first ivLength bytes of iv (8 by default) from SecureRandom and wraps any
   * CipherException in the unchecked ParseException.
   */
  public AesEncryptor(boolean encrypt) {
    super(116459265L);
    this.encrypt = encrypt;
    try {
      generateIv();
    } catch (CipherException ex) {
      throw new ParseException(ex);
    }
  }

  @Override
  public void process() throws ParseException {
    TransformInput in = getInput(0); // Get source
    OutputSink out = getOutput(0); // Get destination
    try {
      BaseCipher aes = CryptoFactory.createCipher("AES256");
      CryptoFactory.setMode(aes, 1);
      CryptoFactory.setKey(aes, key);
      CryptoFactory.setIv(aes, iv);
      CryptoFactory.setPadding(aes, 3);
      CipherEngine engine;
      if (encrypt) {
        engine = aes.getEncryptor();
      }
      else {
        engine = aes.getDecryptor();
      }
      byte[] block = new byte[blockSize];
      byte[] outBlock = new byte[blockSize];
      // Only full 16-byte reads go through update, and the first short read ends the loop; if each
      // read fills the block, a 40-byte input gives two update calls and then doFinal on the last
      // 8 bytes.
      int bytes = in.read(block, 0, blockSize);
      while (bytes == blockSize) {
        int written = 0;
        try {
          written = engine.update(block, 0, bytes, outBlock, 0);
        }
        catch (Exception ex1) {
          throw new ParseException(ex1);
        }
        out.write(outBlock, 0, written); // Try to write bytes
        bytes = in.read(block, 0, blockSize);
      }
      if (bytes > 0) {
        //Final block if it's less than a blockSize.
        byte[] finalBytes = null;
        try {
          finalBytes = engine.doFinal(block, 0, bytes);
        }
        catch (Exception ex) {
          throw new ParseException(ex);
        }
        out.write(finalBytes, 0, finalBytes.length); // Try to write all processed bytes.

      }
    }
    catch (CipherException ex) {
      throw new ParseException(ex);
    }
  }

  @Override
  public boolean usesHeader() {
    return true;
  }

  @Override
  public void setProperties(byte[] properties) {
    saltLength = 0;
    workFactor = 0;
    for (int i = 0; i < salt.length; i++) {
      salt[i] = 0;
    }
    for (int i = 0; i < iv.length; i++) {
      iv[i] = 0;
    }
    int pos = 0;
    // The low six bits of the first byte are the work factor. If both top bits are clear, nothing
    // else is read, so saltLength stays 0 and iv stays zeroed.
    workFactor = properties[pos] & 0x3F;
    if ( (properties[pos] & 0xC0) == 0) {
      //Original AES mode so don't read anything else!
      //workFactor is already determined
      return;
    }
    // Bits 7 and 6 each add one to the salt and IV lengths, and the second byte's high and low
    // nibbles add the rest; for example, 0xD3 0x27 gives work factor 19, salt length 3 and IV
    // length 8, read in that order from the following bytes.
    saltLength = (properties[pos] & 0x80) >> 7;
    ivLength = (properties[pos] & 0x40) >> 6;
    pos++;
    saltLength += (properties[pos] & 0xF0) >> 4;
    ivLength += (properties[pos] & 0x0F);
    pos++;
    for (int i = 0; i < saltLength; i++, pos++) {
      salt[i] = properties[pos];
    }
    for (int i = 0; i < ivLength; i++, pos++) {
      iv[i] = properties[pos];
    }
    return;
  }

  private void generateIv() throws CipherException {
    //Make an IV from a cryptographically strong random source.
    byte[] randomBytes = new byte[iv.length];
    new SecureRandom().nextBytes(randomBytes);
    for (int i = 0; i < ivLength; i++) {
      iv[i] = randomBytes[i];
    }
  }

  public void setKey(byte[] value) {
    this.key = value;
  }

  public byte[] getKey() {
    return key;
  }

  public void derivePasswordKey() throws CipherException {
    DigestEngine engine = CryptoFactory.createDigest("sha256");
    byte[] passBuf = null;
    try {
      passBuf = password.getBytes("UTF-16LE"); //password is inherited from the base class
    }
    catch (UnsupportedEncodingException ex) {
      throw new ParseException(ex);
    }
    byte[] keyBuf = null;
    if (passBuf.length > 8) {
      keyBuf = new byte[passBuf.length];
    }
    else {
      keyBuf = new byte[8];
    }
    // With workFactor 19 this is 524288 rounds.
    long rounds = 1L << workFactor; //This is 1<<workFactor
    byte[] ctr = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0};
    // Each round feeds the salt, the UTF-16LE password bytes and an 8-byte counter into one
    // running digest, and the key is the single digest taken after all rounds.
    for (long i = 0; i < rounds; i++) {
      engine.update(salt, 0, saltLength, salt, 0); //The salt from the header
      engine.update(passBuf, 0, passBuf.length, keyBuf, 0);
      engine.update(ctr, 0, 8, keyBuf, 0);
      // Increments the counter little-endian, carrying into the next byte only when a byte wraps
      // to zero.
      for (int j = 0; j < 8; j++) {
        if ( (++ctr[j] & 0x00FF) != 0) {
          break;
        }
      }
    }
    engine.finish(ResourceBase.EMPTY_BUFFER, 0, 0);
    key = CryptoFactory.digest(engine);
  }
}
