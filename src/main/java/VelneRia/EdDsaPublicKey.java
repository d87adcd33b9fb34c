/*
 * A public key made of raw key bytes plus curve parameters. getEncoded builds a KeyInfo whose
 * algorithm identifier Oids derives from the curve's algorithm. Equality and hashCode use only the
 * key bytes, so equal bytes on different curves compare equal.
 */
package VelneRia;

import java.security.PublicKey;

class EdDsaPublicKey implements PublicKey
{
  private byte[] keyBytes;
  private EdDsaParameterSpec curve;
  
  public EdDsaPublicKey(byte[] keyBytes, EdDsaParameterSpec curve) {
    this.curve = curve;
    this.keyBytes = keyBytes;
  }
  
  /**
   * Eight bits per byte, and 0 when keyBytes is null; 32 bytes give 256.
   */
  public int bitLength() {
    if (keyBytes == null) {
      return 0;
    }
    return keyBytes.length * 8;
  }
  
  @Override
  public byte[] getEncoded()
  {
    KeyInfo keyInfo = new KeyInfo();
    keyInfo.algorithm = Oids.forAlgorithm(curve.getAlgorithm());
    keyInfo.publicKey = keyBytes;
    return keyInfo.encode();
  }
  
  public EdDsaParameterSpec getCurve() {
    return curve;
  }
  
  public byte[] getKeyBytes() {
    return keyBytes;
  }
  
  @Override
  public String getAlgorithm()
  {
    return "EdDSA";
  }
  
  @Override
  public String getFormat()
  {
    return "";
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof EdDsaPublicKey)) {
      return false;
    }
    EdDsaPublicKey other = (EdDsaPublicKey)obj;
    return ByteArrays.areEqual(getKeyBytes(), other.getKeyBytes());
  }
  
  @Override
  public int hashCode()
  {
    return java.util.Arrays.hashCode(keyBytes);
  }
}
