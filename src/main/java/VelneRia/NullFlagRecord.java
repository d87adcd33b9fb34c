package VelneRia;

/**
 * Adds two optional parts: a null mask tagged 0xa1 after the payload and a flag mask tagged 0xa2
 * after the tail. Both start absent.
 */
class NullFlagRecord extends SignedDataParser {

  SetEncoder nullMask = new SetEncoder();
  BerValue tail = new BerValue();
  SetEncoder flagMask = new SetEncoder();
  private boolean nullMaskRead = false;
  private boolean flagMaskRead = false;

  public NullFlagRecord() {
    super();
    nullMask.setPresent(false);
    nullMask.tag = 0xa1;
    flagMask.setPresent(false);
    flagMask.tag = 0xa2;
  }

  public NullFlagRecord(CertificateSource id) {
    super(id);
    nullMask.setPresent(false);
    nullMask.tag = 0xa1;
    flagMask.setPresent(false);
    flagMask.tag = 0xa2;
  }

  @Override
  public void encodeTo(ByteWriter writer) throws ParseException {
    // Write order matches read order: header, identifier, payload, optional null mask, tail,
    // optional flag mask, all wrapped in this record's tag.
    ByteWriter body = new ByteWriter();
    header.encodeContent(body);
    identifier.encodeContent(body);
    payload.encodeContent(body);
    if (nullMask.isEnabled()) {
      // Resetting the tag keeps 0xa1 on output even if the field was changed.
      nullMask.setTag(0xa1);
      nullMask.encodeContent(body);
    }
    tail.encodeContent(body);
    if (flagMask.isEnabled()) {
      flagMask.setTag(0xa2);
      flagMask.encodeContent(body);
    }
    body.writeTag(tag);
    writer.write(body.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] b, int start) {
    int off;
    off = header.readLength(b, start);
    // Each step stops at the first invalid part and returns the offset reached.
    if (!header.complete) {
      return off;
    }
    off = identifier.readLength(b, off);
    if (!identifier.complete) {
      return off;
    }
    off = payload.readLength(b, off);
    if (!payload.complete) {
      return off;
    }
    // Presence is decided once by peeking at the next tag; later reads reuse that decision.
    if (!nullMaskRead) {
      if (off >= b.length) {
        return off;
      }
      readNullMask(b, off);
    }
    if (nullMask.isEnabled()) {
      off = nullMask.readLength(b, off);
      if (!nullMask.complete) {
        return off;
      }
    }
    off = tail.readLength(b, off);
    if (!tail.complete) {
      return off;
    }
    // The flag mask is probed only if bytes remain after the tail.
    if (hasRemaining(b, off)) {
      if (!flagMaskRead) {
        if (off >= b.length) {
          return off;
        }
        readFlagMask(b, off);
      }
      if (flagMask.isEnabled()) {
        off = flagMask.readLength(b, off);
        if (!flagMask.complete) {
          return off;
        }
      }
    }
    return decodeEndOfContents(b, off);
  }

  protected void readNullMask(byte[] b, int offset) {
    if (unsignedByteAt(b, offset) == 0xa1) {
      nullMask.setPresent(true);
    } else {
      nullMask.setPresent(false);
    }
    nullMaskRead = true;
  }

  protected void readFlagMask(byte[] b, int offset) {
    if (unsignedByteAt(b, offset) == 0xa2) {
      flagMask.setPresent(true);
    } else {
      flagMask.setPresent(false);
    }
    flagMaskRead = true;
  }
}
