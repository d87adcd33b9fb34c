/*
 * Adapts a BitReader to an InputStream: each read() returns eight bits and fires the callback when
 * the read starts on a byte boundary.
 */
package VelneRia;

import java.io.IOException;
import java.io.InputStream;

class BitInputStream extends InputStream {
  private BitReader bits = null;
  private ReadCallback onRead = null;
  
  public BitInputStream(BitReader bits, ReadCallback onRead)
  {
    this.bits = bits;
    this.onRead = onRead;
  }
  
  @Override
  public int read()
    throws IOException
  {
    if (bits.isByteAligned()) {
      onRead.onRead();
    }
    return bits.readBits(8);
  }
}
