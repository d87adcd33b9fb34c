/*
 * A BER collection with tag 49 whose children must all be ExtendedCertificate, and newElement
 * supplies that type. encodeTo writes each child into a scratch writer and then writes the tag
 * after the children. Only then does it copy the result into the target.
 */
package VelneRia;

class ExtendedCertificateSequence extends ElementBase
{
  public ExtendedCertificateSequence() {
    tag = 49;
  }
  
  @Override
  public void encodeTo(ByteWriter target) throws ParseException
  {
    ByteWriter writer = new ByteWriter();
    for (int i = 0; i < elements.size(); i++) {
      // Any other child type stops encoding with a ParseException before anything reaches the
      // target.
      if (!(elements.get(i) instanceof ExtendedCertificate)) {
        throw new ParseException(222, "Type validation error in ExtendedCertificatesAndCertificates.");
      }
      ExtendedCertificate child = (ExtendedCertificate)elements.get(i);
      child.encodeTo(writer);
    }
    writer.writeTag(tag);
    target.writeEncoded(writer.toEncodedBytes());
  }
  
  @Override
  protected BerElement newElement() {
    return new ExtendedCertificate();
  }
}
