package VelneRia;

/**
 * TSTInfo (1.2.840.113549.1.9.16.1.4), kept as its raw content.
 */
class TstInfoParser extends BerElement {
    TstInfoParser() {
        tag = 0x30;
    }
}
