/*
 * Runs buffers through xz's delta coders in place. Each coder is created on first use and kept,
 * together with its history, until reset.
 */
package VelneRia;

import org.tukaani.xz.delta.DeltaDecoder;
import org.tukaani.xz.delta.DeltaEncoder;

/**
 * The delta filter over xz's coders; the distance is properties[0] + 1, 1 by default.
 */
class DeltaFilter implements StreamFilter {
    private int distance = 1;
    private DeltaEncoder encoder;
    private DeltaDecoder decoder;

    @Override
    public void reset() {
        encoder = null;
        decoder = null;
    }

    @Override
    public void setProperties(byte[] properties) {
        if (properties != null && properties.length > 0) {
            // Only the first byte counts, giving distances 1 to 256; for example {3} gives 4. A
            // change applies only to coders created after the next reset.
            distance = (properties[0] & 0xFF) + 1;
        }
    }

    @Override
    public int apply(byte[] buf, int size, boolean encode) {
        if (encode) {
            if (encoder == null) {
                encoder = new DeltaEncoder(distance);
            }
            byte[] out = new byte[size];
            encoder.encode(buf, 0, size, out);
            System.arraycopy(out, 0, buf, 0, size);
        } else {
            if (decoder == null) {
                decoder = new DeltaDecoder(distance);
            }
            decoder.decode(buf, 0, size);
        }
        return size;
    }
}
