package VelneRia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Deflates (raw, no zlib header) the bytes written to it and hands the output to a sink in chunks
 * of at most chunkSize bytes. The JDK's window is fixed at 32 KiB, so windowSize is only kept.
 */
class CompressionEncoder {
    private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    private final DeflaterOutputStream stream;
    final int windowSize;

    public CompressionEncoder(Object unused, int windowSize, final OutputSink out, int chunkSize) {
        this.windowSize = windowSize;
        stream = new DeflaterOutputStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
            }
        }, deflater, chunkSize);
    }

    public void write(int b) throws IOException {
        stream.write(b);
    }

    public void finish() throws IOException {
        stream.finish();
        deflater.end();
    }
}
