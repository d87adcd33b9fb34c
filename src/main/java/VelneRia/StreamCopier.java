/*
 * Copies the first input stream to the first output sink through a filter chosen by the coder's
 * method id. The filter works in place on a 128 KiB buffer and may hold back a tail. The tail
 * moves to the front and is completed by the next read. When decoding, the header stored by
 * setProperties is handed to the filter, so setProperties must come before process.
 */
package VelneRia;

class StreamCopier extends BaseStreamCipher {

    private byte[] buffer;
    private boolean limited;
    private long limit;
    private long copied;
    private byte[] pendingHeader;
    private StreamFilter transform;
    private boolean forward;

    public StreamCopier(final boolean forward, final CoderConfig config) {
        super(config);
        this.pendingHeader = new byte[0];
        this.transform = null;
        this.forward = false;
        // Both the read size and the tail move rely on this 131072-byte size.
        this.buffer = new byte[131072];
        this.forward = forward;
    }

    private void resetState() {
        this.copied = 0L;
        this.limited = false;
        this.transform.reset();
    }

    /**
     * Method ids other than the two listed leave transform as it was.
     */
    private void selectTransform() {
        final long methodId = this.getCoder().methodId;
        if (methodId == 50528515L) {
            this.transform = new BranchFilter();
        }
        else if (methodId == 3L) {
            this.transform = new DeltaFilter();
        }
        if (!this.forward && this.transform != null) {
            this.transform.setProperties(this.pendingHeader);
        }
    }

    @Override
    public void process() throws ParseException {
        this.selectTransform();
        // A limit of 0 means unlimited, so process copies until the input and the filter are both
        // exhausted.
        this.copy(0L);
    }

    private void writeOut(final OutputSink sink, int count) {
        if (this.limited) {
            // Caps the write so copied never exceeds limit. For example, limit 100, copied 90 and
            // count 32 writes 10 bytes.
            final long remaining = this.limit - this.copied;
            if (count > remaining) {
                count = (int) remaining;
            }
        }
        this.writeBytes(sink, this.buffer, 0, count);
        this.copied += count;
    }

    private void writeBytes(final OutputSink sink, final byte[] data, final int offset, final int length) {
        sink.write(data, offset, length);
    }

    private void copy(final long limit) {
        int offset = 0;
        this.resetState();
        this.limited = (limit != 0L);
        if (this.limited) {
            this.limit = limit;
        }
        int i = 0;
        while (i == 0) {
            if (this.limited && this.copied >= this.limit) {
                break;
            }
            int read = this.inputs.get(0).read(this.buffer, offset, 131072 - offset);
            // A negative read (end of input) counts as zero new bytes, so the filter still sees
            // the held tail.
            if (read < 0) {
                read = 0;
            }
            int length = offset + read;
            int processed = this.transform.apply(this.buffer, length, this.forward);
            // A filter that asks for more bytes than are buffered is given zero padding and then
            // called again.
            if (processed > length) {
                // Pad with zeros up to the length the filter asks for
                for (; length < processed; ++length) {
                    this.buffer[length] = 0;
                }
                processed = this.transform.apply(this.buffer, length, this.forward);
            }
            final OutputSink output = this.outputs.get(0);
            // When nothing more can be filtered, the remaining bytes go out unchanged and copying
            // ends; an empty buffer just ends it.
            if (processed == 0) {
                if (length == 0) {
                    break;
                }
                this.writeOut(output, length);
                break;
            }
            else {
                this.writeOut(output, processed);
                int kept = 0;
                // Moves the unprocessed tail to the front. With length 10 and processed 8, two bytes
                // move and the next read starts at offset 2.
                for (int k = processed; k < length; ++k) {
                    this.buffer[kept++] = this.buffer[k];
                }
                offset = kept;
            }
        }
    }

    @Override
    public void setProperties(final byte[] pendingHeader) {
        this.pendingHeader = pendingHeader;
    }
}
