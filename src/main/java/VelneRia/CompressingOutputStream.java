/*
 * Feeds input bytes through a CompressionEncoder and passes the encoder's output on to an optional
 * listener. process runs a small state machine: state 0 builds the encoder on the first call and
 * moves to state 3, state 3 copies every available input byte into it, state 1 finishes the
 * encoder and moves to state 2, and state 2 does nothing. The encoder is given this object as its
 * sink, so its output comes back through write, which forwards to the listener and adds to
 * totalOut.
 */
package VelneRia;

class CompressingOutputStream extends AbstractCompressor
    implements OutputSink
{

    public CompressingOutputStream(int windowSize)
    {
        this.windowSize = 16;
        encoder = null;
        listener = null;
        this.windowSize = windowSize;
        state = 0;
        buffer = new ByteArrayBuilder();
        reset();
    }

    @Override
    public int process(byte outputBuffer[], int offset, int length)
        throws ParseException
    {
        try
        {
            switch(state)
            {
            case 0:
                state = 3;
                // A length of zero or less falls back to a 4096 buffer size; after the break, this
                // same call goes on to copy input into the new encoder.
                encoder = new CompressionEncoder(null, windowSize, this, length <= 0 ? 4096 : length);
                break;

            case 1:
                if(encoder == null)
                    encoder = new CompressionEncoder(null, windowSize, this, length);
                encoder.finish();
                state = 2;
                return 0;

            case 2:
            default:
                return 0;

            case 3:
                break;
            }
            if(!inputExhausted())
            {
                int currentByte;
                while((currentByte = readByte()) != -1) 
                    encoder.write(currentByte);
            }
        }
        catch(Exception ex)
        {
            throw new ParseException(104, "Error encoding data.");
        }
        return 0;
    }

    public void setListener(OutputSink newListener)
    {
        listener = newListener;
    }

    @Override
    public void write(byte b[], int off, int len)
    {
        if(listener != null)
            try
            {
                listener.write(b, off, len);
            }
            catch(Exception e) { }
        // The length is counted even when there is no listener or the listener throws.
        totalOut += len;
    }

    private int windowSize;
    private CompressionEncoder encoder;
    private OutputSink listener;
}
