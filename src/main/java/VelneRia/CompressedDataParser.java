package VelneRia;

/**
 * CMS CompressedData (1.2.840.113549.1.9.16.1.9), kept as its raw content.
 */
class CompressedDataParser extends BerElement {
    CompressedDataParser(CertificateSource source) {
        tag = 0x30;
    }
}
