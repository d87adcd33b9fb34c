package VelneRia;

/**
 * DualBufferStream This class buffers the data written to and read from the underlying stream.
 */
abstract class DualBufferStream extends StreamAdapter
{
    /**
     * Data received and waiting to be delivered.
     */
    private ByteArrayBuilder readBuffer = new ByteArrayBuilder();

    /**
     * Data waiting to be flushed into the stream. The data is added through users calling write.
     */
    private ByteArrayBuilder writeBuffer = new ByteArrayBuilder();

    /**
     * The max size of the buffers.
     */
    private int maxBufferSize = 16777216; // 16MB

    private int timeout = 60;

    /**
     * Recursion preventer.
     */
    private boolean flushing = false;

    private boolean flushEnabled = true;

    private boolean readEnabled = true;

    /**
     * 1 means active and 0 means inactive.
     */
    private int state = 0;

    /**
     * Construct a DualBufferStream.
     * 
     * @param under The underlying object.
     */
    public DualBufferStream(Object under, Object tag)
    {
        super(under, tag);
    }

    public void setActive(boolean value)
    {
        if (value)
            state = 1;
        else
            state = 0;
    }

    public boolean isActive()
    {
        return state == 1;
    }

    /**
     * Set the maximum buffer size.
     * 
     * @param value the size.
     */
    public void setMaxBufferSize(int value)
    {
        this.maxBufferSize = value;
    }

    /**
     * Returns the timeout.
     * 
     * @return the timeout.
     */
    @Override
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * Sets the timeout value.
     * 
     * @param value the timeout.
     */
    @Override
    public void setTimeout(int value)
    {
        timeout = value;
    }

    /**
     * Enable/disable read op.
     * 
     * @param enable true to enable, false to disable.
     */
    public void setReadEnabled(boolean enable)
    {
        synchronized (stateLock)
        {
            readEnabled = enable;
        }
    }

    /**
     * Enable/disable the stream flushing to underlying layer.
     * 
     * @param enable the flag.
     */
    public void setFlushEnabled(boolean enable)
    {
        flushEnabled = enable;
    }

    private void writeToWriteBuffer(byte[] buffer)
    {
        synchronized (writeBuffer)
        {
            writeBuffer.append(buffer);
        }
    }

    private void writeToReadBuffer(byte[] buffer)
    {
        synchronized (readBuffer)
        {
            readBuffer.append(buffer);
        }
    }

    protected void flushOutput()
    {
        // A send that re-enters flushOutput returns at once instead of sending the same bytes
        // twice.
        if (flushing)
            return;

        if (isOpen() && flushEnabled)
        {
            flushing = true;
            byte[] block = null;
            int size = 0;
            synchronized (writeBuffer)
            {
                // A snapshot is taken under the lock. write() may append while send runs, so
                // afterwards only size bytes are removed.
                block = writeBuffer.toByteArray();
                size = block.length;
            }

            try
            {
                if (block != null && block.length > 0)
                {
                    send(block);
                }
            }
            catch (ParseException pe)
            {
                // Error code 135 disables further flushing and limits removal to the bytes
                // reported by getSentCount. Other errors propagate, and finally still resets
                // flushing.
                if (pe.getCode() == 135)
                {
                    flushEnabled = false;
                    size = getSentCount();
                }
                else
                {
                    throw pe;
                }
            }
            finally
            {
                flushing = false;
            }

            synchronized (writeBuffer)
            {
                // An exact match clears the buffer. Otherwise only the flushed prefix is dropped,
                // keeping bytes appended during the send.
                if (size == writeBuffer.size())
                    writeBuffer.clear();
                else
                    writeBuffer.consume(size);
            }

            // The stream is reported writable while buffered output stays below maxBufferSize,
            // which defaults to 16 MiB.
            notifyWritable(writeBuffer.size() < maxBufferSize);
        }
    }

    /**
     * Takes the data that were read so far from the read buffer and delivers them.
     */
    protected void flushInput()
    {
        if (readEnabled)
        {
            byte[] block = null;
            int size = -1;
            try
            {
                synchronized (readBuffer)
                {
                    block = readBuffer.toByteArray();
                    size = block.length;
                }

                if (block != null && block.length > 0)
                    onReadData(block);
            }
            catch (ParseException pe)
            {
                if (pe.getCode() == 135)
                {
                    readEnabled = false;
                }
                else
                    throw pe;
            }

            synchronized (readBuffer)
            {
                // Drops only the delivered snapshot. Bytes received while onReadData ran stay for
                // the next flush.
                readBuffer.consume(size);
            }

            // Reading resumes once the buffer falls below maxBufferSize. This pairs with
            // onReceive, which pauses reading above it.
            if (readBuffer.size() < maxBufferSize && isOpen() && !isReading())
                setReading(true);
        }
    }

    /**
     * Flushes both buffers, starting with the larger one of the write buffer and the read buffer.
     */
    public void flush()
    {
        // The larger buffer is flushed first, and on a tie input goes first.
        if (writeBuffer.size() > readBuffer.size())
        {
            flushOutput();
            flushInput();
        }
        else
        {
            flushInput();
            flushOutput();
        }
    }

    /**
     * Write method (data sent by the user). Data is only accepted while the stream is open or opening.
     * 
     * @param buffer array of bytes to write.
     */
    public void write(byte[] buffer)
    {
        // Data written while the stream is neither open nor opening is dropped without notice.
        if (isOpen() || isOpening())
        {
            writeToWriteBuffer(buffer);
            notifyWritable(writeBuffer.size() < maxBufferSize);
        }
    }

    public boolean isOutputEmpty()
    {
        return writeBuffer.size() == 0;
    }

    public boolean isInputEmpty()
    {
        return readBuffer.size() == 0;
    }

    /**
     * Stores the received data in the read buffer and stops reading when the buffer is full.
     * 
     * @param buffer the bytes read.
     */
    @Override
    public void onReceive(byte[] buffer, boolean mergeNeeded)
    {
        writeToReadBuffer(buffer);
        // Reading pauses only above maxBufferSize, and flushInput resumes it.
        if (readBuffer.size() > maxBufferSize && isOpen() && isReading())
            setReading(false);
        super.onReceive(buffer, mergeNeeded);
    }

    @Override
    public void restart()
    {
        // Re-enables flushing that an error with code 135 turned off.
        setFlushEnabled(true);
        super.restart();
    }

    protected abstract void notifyWritable(boolean available);

    protected abstract void onReadData(byte[] buffer);

    @Override
    void setMode(int mode) throws ParseException
    {
        super.setMode(mode);
        // A mode change flushes both buffers immediately.
        flush();
    }
}
