package VelneRia;

/**
 * CMS EncryptedData (1.2.840.113549.1.7.6), kept as its raw content.
 */
class DataParser extends BerElement {
    DataParser() {
        tag = 0x30;
    }
}
