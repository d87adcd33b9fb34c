package VelneRia;

/**
 * CMS EnvelopedData (1.2.840.113549.1.7.3), kept as its raw content. Its first parts are
 * header (version, INTEGER), identifier (recipientInfos, SET) and payload
 * (encryptedContentInfo, SEQUENCE), which subclasses decode one by one.
 */
class SignedDataParser extends BerElement {
    BerElement header = new BerElement();
    BerElement identifier = new BerElement();
    BerElement payload = new BerElement();

    SignedDataParser() {
        tag = 0x30;
        header.setTag(2);
        identifier.setTag(0x31);
        payload.setTag(0x30);
    }

    SignedDataParser(CertificateSource source) {
        this();
    }
}
