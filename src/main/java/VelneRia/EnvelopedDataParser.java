package VelneRia;

/**
 * CMS EnvelopedData (1.2.840.113549.1.7.3), kept as its raw content. Its first parts are
 * version (INTEGER), recipientInfos (SET) and encryptedContentInfo (SEQUENCE), which subclasses
 * decode one by one.
 */
class EnvelopedDataParser extends BerElement {
    BerElement version = new BerElement();
    BerElement recipientInfos = new BerElement();
    BerElement encryptedContentInfo = new BerElement();

    EnvelopedDataParser() {
        tag = 0x30;
        version.setTag(2);
        recipientInfos.setTag(0x31);
        encryptedContentInfo.setTag(0x30);
    }

    EnvelopedDataParser(CertificateSource source) {
        this();
    }
}
