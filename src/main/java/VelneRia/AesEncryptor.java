package VelneRia;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

class AesEncryptor extends BaseStreamCipher {
  private boolean encrypt;
  private int blockSize = 16;
  private byte[] iv;
  private int workFactor = 19;
  private byte[] key = new byte[16];
  private int saltLength = 8;
  private int extraLength = 0;
  private byte[] extraBytes = new byte[16];

  public AesEncryptor(boolean encrypt) {
    super(116459265L);
    this.encrypt = encrypt;
    try {
      deriveKey();
    } catch (CipherException ex) {
      throw new ParseException(ex);
    }
  }

  @Override
  public void process() throws ParseException {
    TransformInput in = getInput(0); // Get source
    OutputSink out = getOutput(0); // Get destination
    try {
      BaseCipher ctr = CryptoFactory.createCipher("AES256");
      CryptoFactory.setMode(ctr, 1);
      CryptoFactory.setKey(ctr, iv);
      CryptoFactory.setIv(ctr, key);
      CryptoFactory.setPadding(ctr, 3);
      CipherEngine engine;
      if (encrypt) {
        engine = ctr.getEncryptor();
      }
      else {
        engine = ctr.getDecryptor();
      }
      byte[] block = new byte[blockSize];
      byte[] oblock = new byte[blockSize];
      int bytes = in.read(block, 0, blockSize);
      while (bytes == blockSize) {
        int err = 0;
        try {
          err = engine.update(block, 0, bytes, oblock, 0);
        }
        catch (Exception ex1) {
          throw new ParseException(ex1);
        }
        out.write(oblock, 0, err); // Try to write bytes
        bytes = in.read(block, 0, blockSize);
      }
      if (bytes > 0) {
        //Final block if it's less than a blockSize.
        byte[] outB = null;
        try {
          outB = engine.doFinal(block, 0, bytes);
        }
        catch (Exception ex) {
          throw new ParseException(ex);
        }
        out.write(outB, 0, outB.length); // Try to write all processed bytes.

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
  public void setProperties(byte[] abHeader) {
    extraLength = 0;
    workFactor = 0;
    for (int i = 0; i < extraBytes.length; i++) {
      extraBytes[i] = 0;
    }
    for (int i = 0; i < key.length; i++) {
      key[i] = 0;
    }
    int pos = 0;
    workFactor = (int) abHeader[pos] & 0x3F;
    if ( ( (int) abHeader[pos] & 0xC0) == 0) {
      //Original AES mode so don't read anything else!
      //workFactor is already determined
      return;
    }
    extraLength = ( ( (int) abHeader[pos]) & 0x80) >> 7;
    saltLength = ( ( (int) abHeader[pos]) & 0x40) >> 6;
    pos++;
    extraLength += ( ( (int) abHeader[pos]) & 0xF0) >> 4;
    saltLength += ( ( (int) abHeader[pos]) & 0x0F);
    pos++;
    for (int i = 0; i < extraLength; i++, pos++) {
      extraBytes[i] = abHeader[pos];
    }
    for (int i = 0; i < saltLength; i++, pos++) {
      key[i] = abHeader[pos];
    }
    return;
  }

  private void deriveKey() throws CipherException {
    //Make a key from a cryptographically strong random source.
    byte[] fullKey = new byte[key.length];
    new SecureRandom().nextBytes(fullKey);
    for (int i = 0; i < saltLength; i++) {
      key[i] = fullKey[i];
    }
  }

  public void setIv(byte[] value) {
    this.iv = value;
  }

  public byte[] getIv() {
    return iv;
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
    long n = 1L << workFactor; //This is 1<<workFactor
    byte[] ctr = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0};
    for (long i = 0; i < n; i++) {
      engine.update(extraBytes, 0, extraLength, extraBytes, 0); //The salt from the header
      engine.update(passBuf, 0, passBuf.length, keyBuf, 0);
      engine.update(ctr, 0, 8, keyBuf, 0);
      for (int j = 0; j < 8; j++) {
        if ( ( (int) (++ctr[j]) & 0x00FF) != 0) {
          break;
        }
      }
    }
    engine.finish(ResourceBase.EMPTY_BUFFER, 0, 0);
    iv = CryptoFactory.digest(engine);
  }
}
