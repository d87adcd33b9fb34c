/*
 * Tagged builder with a fixed tag number and class; strings are written with index 0, longs with
 * index 1.
 */
package VelneRia;

class ContextTaggedValue extends TaggedBuilder
{
  public ContextTaggedValue()
  {
    setTagNumber(encodeTagNumber(41L));
    setClass(192);
  }
  
  public void writeString(String value) {
    write(encodeString(value), 0);
  }
  
  public void writeLong(long value) {
    write(encodeLong(value), 1);
  }
}
