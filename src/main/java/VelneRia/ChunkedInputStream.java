/*
 * Adapts a pull-style chunk source to an InputStream. refill moves up to 131072 bytes from the
 * pending builder into a fixed buffer, asking the source for more only when the builder is empty.
 * Both read methods then consume that buffer between position and limit, and a limit of zero after
 * a refill means end of stream.
 */
package VelneRia;

import java.io.IOException;
import java.io.InputStream;

/**
 * Auxiliary class to transform the chunks we receive into values for an input stream.
 */
class ChunkedInputStream extends InputStream
{
    private ByteArrayBuilder pending;
    
    private byte[] chunk;
    
    private int position;

    private int limit;

    private ChunkSource source;

    ChunkedInputStream(ChunkSource source)
    {
        pending = new ByteArrayBuilder();
        chunk = new byte[131072];
        position = 0;
        this.limit = 0;
        this.source = source;
    }

    public int read() throws IOException
    {
        if (position >= limit)
        {
            refill();
            if (limit == 0)
                return -1;
        }
        // Masking with 0xFF returns 0..255, so a stored byte of -1 is not mistaken for end of
        // stream.
        return chunk[position++] & 0xFF;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
            return 0;
        int nread = 0;
        // The first byte goes through read(), so an empty source gives -1 rather than 0.
        int ch = read();

        if (ch == -1)
            return ch;

        b[off] = (byte) ch;

        nread++;

        len--;

        int bytesInChunk = 0;
        while (len > 0)
        {
            if (position >= limit)
            {
                refill();
                // Running dry after at least one byte returns the partial count instead of -1.
                if (limit == 0)
                    return nread;
            }

            bytesInChunk = len < limit - position ? len : limit - position;

            ByteArrays.copy(chunk, position, b, off + nread, bytesInChunk);

            len -= bytesInChunk;

            position += bytesInChunk;

            nread += bytesInChunk;
        }
        return nread;
    }

    public int available() throws IOException
    {
        return 0;
    }

    void refill()
    {
        position = 0;
        limit = 0;
        if (pending.size() <= 0)
            source.readChunk(pending);

        if (pending.size() > 0)
        {
            this.limit = pending.size();
            // The copy is capped at the buffer size and the rest stays pending, e.g. 200000
            // pending bytes are split into 131072 now and 68928 on the next refill.
            if (this.limit >= 131072)
                this.limit = 131072;
            ByteArrays.copy(pending.bytes(), 0, chunk, 0, this.limit);
            pending.consume(this.limit);
        }
    }
}
