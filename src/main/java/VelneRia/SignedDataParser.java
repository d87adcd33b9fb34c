package VelneRia;

/**
 * CMS SignedData (1.2.840.113549.1.7.2), kept as its raw content.
 */
class SignedDataParser extends BerElement {
    SignedDataParser(CertificateSource source) {
        tag = 0x30;
    }
}
