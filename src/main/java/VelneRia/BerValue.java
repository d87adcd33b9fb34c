package VelneRia;

/**
 * An ASN.1 ANY: takes whatever tag it reads as its own and keeps the raw content.
 */
class BerValue extends BerElement {
    BerValue() {
        validateTag = false;
    }

    @Override
    public int readHeader(byte[] buffer, int offset) {
        int next = super.readHeader(buffer, offset);
        if (headerRead) {
            captureTag();
        }
        return next;
    }
}
