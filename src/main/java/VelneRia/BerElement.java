/*
 * Decodes and encodes one BER element, keeping parse state in fields so decoding can resume once
 * more bytes arrive. decodeFrom parses the header once via readHeader and checks the tag.
 * decodeContent then copies the content, and decodeEndOfContents marks the end. A step that lacks
 * data returns without setting complete.
 */
package VelneRia;

class BerElement {

  /**
   * lastTag is the tag byte last read; headerLength counts the tag plus length bytes from
   * startOffset.
   */
  int tag = 5;
  int headerLength = 0;
  int lastTag = 0;
  byte[] content = new byte[0];
  boolean enabled = true;
  boolean validateTag = true;
  int contentLength = 0;
  boolean indefinite = false;
  boolean headerRead = false;
  boolean complete = false;
  int startOffset = 0;
  private int endOffset = 0;
  
  public void setTag(int tag) {
    this.tag = tag;
  }
  
  public void setValidateTag(boolean value) {
    this.validateTag = value;
  }
  
  public void setEnabled(boolean value) {
    this.enabled = value;
  }
  
  public boolean isEnabled() {
    return enabled;
  }
  
  public void encodeTo(ByteWriter writer) throws ParseException {
    writer.writeTagged(content, tag);
  }
  
  /**
   * Needs the whole element in one buffer; a partial one, even one under two bytes, throws.
   */
  public void decode(byte[] buffer) throws ParseException {
    decodeFrom(buffer, 0);
    if (!complete) {
      throw new ParseException(447, "No more data.");
    }
  }
  
  /**
   * A later call with the returned offset resumes at the content; a zero-length element completes
   * without the tag check.
   */
  public int decodeFrom(byte[] buffer, int offset) throws ParseException {
    if (complete)
      return offset;
    if (!headerRead) {
      startOffset = offset;
      offset = readHeader(buffer, offset);
      if (!headerRead)
        return offset;
      if ((indefinite) || (contentLength != 0)) {
        if (validateTag) {
          checkTagMatches();
        }
      } else {
        complete = true;
        return offset;
      }
    }
    offset = decodeContent(buffer, offset);
    if (complete) {
      onDecoded();
    }
    return offset;
  }

  protected int decodeContent(byte[] buffer, int offset) {
    if (indefinite) {
      throw new ParseException(702, "Not implemented.");
    }
    else if ((headerRead) && ((offset + contentLength) <= buffer.length)) {
      content = ByteArrays.copyRange(buffer, offset, contentLength);
      offset += contentLength;
      complete = true;
      offset = decodeEndOfContents(buffer, offset);
    }
    return offset;
  }
  
  protected void onDecoded() {
  }

  /**
   * Fewer than two bytes return offset unchanged, with headerRead still false.
   */
  public int readHeader(byte[] buffer, int offset) {
    int headerLength = 0;
    
    if (buffer.length - offset < 2) {
      return offset;
    }
    headerLength++;
    lastTag = unsignedByteAt(buffer, offset++);
    // Low five bits all set mean a multi-byte tag number, which is rejected here.
    if ((lastTag & 0x1F) == 31) {
      throw new ParseException(305, "Unsupported version.");
    }
    headerLength++;
    int lengthByte = unsignedByteAt(buffer, offset++);
    // A tag byte of 0x00 or 0x20 with a length byte of 0x00 or 0x20 completes the element after
    // two bytes, leaving headerRead unset.
    complete = (lastTag & 0xDF) == 0 && (lengthByte & 0xDF) == 0;
    if (complete)
      return offset;
    // long form: the low bits give the number of length bytes that follow
    if ((lengthByte & 0x80) > 0) {
      // -129 is ~0x80; e.g. 82 01 F4 keeps 2 length bytes and gives length 500, while 0x80 alone
      // means indefinite length.
      lengthByte &= -129;
      indefinite = lengthByte == 0;
      if (indefinite) {
        headerRead = true;
        return offset;
      }
      if (lengthByte > 4) {
        throw new ParseException(446, "Error decoding.");
      }
      contentLength = 0;
      // Rewinds over both header bytes so a retry with more data rereads the header.
      if (offset + lengthByte > buffer.length)
        return offset - 2;
      for (int i = 0; i < lengthByte; i++) {
        headerLength++;
        contentLength = contentLength << 8 | unsignedByteAt(buffer, offset++);
      }
    }
    else {
      contentLength = lengthByte;
    }
    headerRead = true;
    this.headerLength = headerLength;
    return offset;
  }
  
  protected int unsignedByteAt(byte[] buffer, int offset) {
    return buffer[offset] & 0xFF;
  }
  
  public byte[] getBytes() {
    return encodeToBuffer().bytes;
  }
  
  public EncodedBytes encodeToBuffer() throws ParseException {
    ByteWriter buffer = new ByteWriter();
    encodeTo(buffer);
    return buffer.toEncodedBytes();
  }
  
  protected void checkTagMatches() throws ParseException {
    // Ignores the 0x20 constructed bit, so 0x30 matches an expected 0x10.
    if ((lastTag & ~0x20) != (tag & ~0x20)) {
      throw new ParseException(222, "ASN type mismatch. Expected: " + tag + " Found: " + lastTag);
    }
  }
  
  public void captureTag() {
    tag = lastTag;
  }
  
  /**
   * For indefinite length, fewer than two bytes return without change, and anything but 00 00
   * throws.
   */
  public int decodeEndOfContents(byte[] buffer, int offset) {
    if (indefinite) {
      if (offset + 1 >= buffer.length) {
        return offset;
      }
      int firstByte = unsignedByteAt(buffer, offset);
      if ((firstByte != 0) || (unsignedByteAt(buffer, offset + 1) != 0))
        throw new ParseException(446, "Error decoding.");
      offset += 2;
    }
    complete = true;
    endOffset = offset;
    return offset;
  }
  
  public boolean hasRemaining(byte[] buffer, int offset) {
    boolean remaining;
    // For indefinite length, true before the buffer end and a 00 00 end marker, even a cut one. Otherwise true while offset is before
    // this element's end.
    if (indefinite) {
      remaining = (offset < buffer.length) && !(((buffer[offset] & 0xFF) == 0) && ((offset + 1 >= buffer.length) || ((buffer[(offset + 1)] & 0xFF) == 0)));
    }
    else {
      // E.g. start 10, header 2, length 5: true while offset is below 17.
      remaining = offset < startOffset + headerLength + contentLength;
    }
    return remaining;
  }

  public void setPresent(boolean value) {
    setEnabled(value);
  }

  public void encodeContent(ByteWriter writer) throws ParseException {
    encodeTo(writer);
  }

  /**
   * Runs a full decodeFrom step, not just the length.
   */
  public int readLength(byte[] buffer, int offset) {
    return decodeFrom(buffer, offset);
  }

  /**
   * Unlike decode(byte[]), does not throw on an incomplete element.
   */
  public int decode(byte[] buffer, int offset) {
    return decodeFrom(buffer, offset);
  }
}
