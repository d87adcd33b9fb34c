package VelneRia;

/**
 * CMS EncryptedData (1.2.840.113549.1.7.6), kept as its raw content.
 */
class EncryptedDataParser extends BerElement {
    EncryptedDataParser() {
        tag = 0x30;
    }
}
