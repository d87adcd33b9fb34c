/*
 * Exposes a ByteArrayBuilder as an InputStream that hands out one byte per read. Reaching the end,
 * or closing, clears the builder and rewinds, so its content can be read only once.
 */
package VelneRia;

import java.io.IOException;
import java.io.InputStream;

class BufferInputStream extends InputStream{
    private ByteArrayBuilder buffer;
    private int index;

    BufferInputStream(ByteArrayBuilder buffer){
        this.buffer = buffer;
        this.index = -1;
    }

    @Override
    public int read() throws IOException{
        index++;
        if(index < 0 || index >= buffer.length()){
            index = -1;
            buffer.clear();
            return -1;
        }

        // Masking with 0xff returns bytes as 0 to 255, which leaves -1 free to mean end of stream.
        return buffer.byteAt(index) & 0xff;
    }

    @Override
    public int available() throws IOException{
        if(index < 0)
            return buffer.length();
        return buffer.length() - index - 1;
    }

    @Override
    public void close() throws IOException{
        buffer.clear();
        index = -1;
    }
}
