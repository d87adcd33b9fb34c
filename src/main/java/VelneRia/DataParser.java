package VelneRia;

/**
 * CMS Data (1.2.840.113549.1.7.1), an OCTET STRING, kept as its raw content.
 */
class DataParser extends BerElement {
    DataParser(CertificateSource source) {
        tag = 4;
    }
}
