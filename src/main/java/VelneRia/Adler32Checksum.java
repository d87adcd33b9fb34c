/*
 * Computes an Adler-32 checksum: update folds each byte into two sums kept modulo 65521, and
 * getValue packs them as sum2 above sum1 into a value that getChecksumBytes splits into four
 * bytes.
 */
package VelneRia;

public class Adler32Checksum implements ChecksumAlgorithm {

    public Adler32Checksum() {
        modulus = 65521;
        sum1 = 1;
        sum2 = 0;
    }

    @Override
    public void update(byte data[], int off, int len) {
        for (int i = off; i < off + len; i++) {
            int ch = data[i] & 0xff;
            sum1 = (sum1 + ch) % modulus;
            sum2 = (sum2 + sum1) % modulus;
        }

    }

    @Override
    public long getValue() {
        return ((long) sum2 << 16) + sum1;
    }

    public byte[] getChecksumBytes() {
        long chk = getValue();
        byte out[] = new byte[4];
        // Big-endian order: index 0 takes bits 24 to 31 and index 3 takes bits 0 to 7.
        for (int i = 0; i < 4; i++)
            out[i] = (byte) (0xffL & chk >> 24 - 8 * i);

        return out;
    }

    int modulus;
    int sum1;
    int sum2;
}
