package VelneRia;

/**
 * PKIResponse (1.3.6.1.5.5.7.12.3), kept as its raw content.
 */
class PkiResponseParser extends BerElement {
    PkiResponseParser() {
        tag = 0x30;
    }
}
