/*
 * A BER element fixed to tag 3 that encodes its raw content bytes under that tag.
 */
package VelneRia;

class BerBitString
  extends BerElement {
  public BerBitString() {
    tag = 3;
  }
  
  public BerBitString(byte[] value) {
    tag = 3;
    content = value;
  }
  
  @Override
  public void encodeTo(ByteWriter writer) throws ParseException {
    writer.writeTagged(content, tag);
  }
}
