/*
 * Reads and writes CMS AuthEnvelopedData. decodeContent reads the parts in encoding order and
 * stops at the first one that is not yet complete, returning the offset it reached. Each optional
 * set is detected by probing a single tag byte. Two flags record whether each probe has been done,
 * so the probe runs at most once per instance, and the result is kept as the set's presence, which
 * encodeTo then follows.
 */
package VelneRia;

/**
 * CMS AuthEnvelopedData (1.2.840.113549.1.9.16.1.23). Adds two optional parts: authAttrs tagged
 * 0xa1 after the encryptedContentInfo and unauthAttrs tagged 0xa2 after the mac. Both start absent.
 */
class AuthEnvelopedDataParser extends EnvelopedDataParser {

  SetEncoder authAttrs = new SetEncoder();
  BerValue mac = new BerValue();
  SetEncoder unauthAttrs = new SetEncoder();
  /**
   * Set by readAuthAttrs after it looks at the byte following encryptedContentInfo; the sibling
   * flag does the same for the byte after the mac.
   */
  private boolean authAttrsRead = false;
  private boolean unauthAttrsRead = false;

  public AuthEnvelopedDataParser() {
    super();
    authAttrs.setPresent(false);
    authAttrs.tag = 0xa1;
    unauthAttrs.setPresent(false);
    unauthAttrs.tag = 0xa2;
  }

  public AuthEnvelopedDataParser(CertificateSource id) {
    super(id);
    authAttrs.setPresent(false);
    authAttrs.tag = 0xa1;
    unauthAttrs.setPresent(false);
    unauthAttrs.tag = 0xa2;
  }

  @Override
  public void encodeTo(ByteWriter writer) throws ParseException {
    // Write order matches read order: version, recipientInfos, encryptedContentInfo, optional
    // authAttrs, mac, optional unauthAttrs, all wrapped in this record's tag.
    ByteWriter body = new ByteWriter();
    version.encodeContent(body);
    recipientInfos.encodeContent(body);
    encryptedContentInfo.encodeContent(body);
    if (authAttrs.isEnabled()) {
      authAttrs.setTag(0xa1);
      authAttrs.encodeContent(body);
    }
    mac.encodeContent(body);
    if (unauthAttrs.isEnabled()) {
      unauthAttrs.setTag(0xa2);
      unauthAttrs.encodeContent(body);
    }
    body.writeTag(tag);
    writer.write(body.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] b, int start) {
    int off;
    off = version.readLength(b, start);
    if (!version.complete) {
      return off;
    }
    off = recipientInfos.readLength(b, off);
    if (!recipientInfos.complete) {
      return off;
    }
    off = encryptedContentInfo.readLength(b, off);
    if (!encryptedContentInfo.complete) {
      return off;
    }
    if (!authAttrsRead) {
      // With no byte at off to probe, it returns before the probe, so authAttrsRead stays false
      // and the presence is still undecided.
      if (off >= b.length) {
        return off;
      }
      readAuthAttrs(b, off);
    }
    // For example, a byte of 0xa1 at off makes authAttrs read its length here; any other byte
    // leaves off unchanged for the mac.
    if (authAttrs.isEnabled()) {
      off = authAttrs.readLength(b, off);
      if (!authAttrs.complete) {
        return off;
      }
    }
    off = mac.readLength(b, off);
    if (!mac.complete) {
      return off;
    }
    // unauthAttrs is probed only if bytes remain after the mac.
    if (hasRemaining(b, off)) {
      if (!unauthAttrsRead) {
        if (off >= b.length) {
          return off;
        }
        readUnauthAttrs(b, off);
      }
      if (unauthAttrs.isEnabled()) {
        off = unauthAttrs.readLength(b, off);
        if (!unauthAttrs.complete) {
          return off;
        }
      }
    }
    // Reached once the mac and any unauthAttrs are complete.
    return decodeEndOfContents(b, off);
  }

  protected void readAuthAttrs(byte[] b, int offset) {
    // Compares the unsigned byte, so a value such as 0xa1 matches regardless of Java's signed byte
    // type.
    if (unsignedByteAt(b, offset) == 0xa1) {
      authAttrs.setPresent(true);
    } else {
      authAttrs.setPresent(false);
    }
    authAttrsRead = true;
  }

  protected void readUnauthAttrs(byte[] b, int offset) {
    if (unsignedByteAt(b, offset) == 0xa2) {
      unauthAttrs.setPresent(true);
    } else {
      unauthAttrs.setPresent(false);
    }
    unauthAttrsRead = true;
  }
}
