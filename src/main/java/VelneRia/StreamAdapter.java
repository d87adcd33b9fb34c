package VelneRia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of streams layered over an underlying object, which send writes to as an OutputStream.
 * Modes: 0 closed, 1 opening, 2 open.
 */
abstract class StreamAdapter {
    protected final Object stateLock = new Object();
    protected final Object under;
    protected final Object tag;
    private int mode;
    private boolean reading;
    private int sentCount;

    protected StreamAdapter(Object under, Object tag) {
        this.under = under;
        this.tag = tag;
    }

    public abstract int getTimeout();

    public abstract void setTimeout(int value);

    public boolean isOpen() {
        return mode == 2;
    }

    public boolean isOpening() {
        return mode == 1;
    }

    public boolean isReading() {
        return reading;
    }

    public void setReading(boolean value) {
        synchronized (stateLock) {
            reading = value;
        }
    }

    /** Writes block to the underlying stream; getSentCount tells how many bytes went out. */
    public void send(byte[] block) throws ParseException {
        sentCount = 0;
        try {
            ((OutputStream) under).write(block);
        } catch (IOException e) {
            throw new ParseException(e);
        }
        sentCount = block.length;
    }

    public int getSentCount() {
        return sentCount;
    }

    /** Hook for received data. */
    public void onReceive(byte[] buffer, boolean mergeNeeded) {
    }

    public void restart() {
        setMode(2);
        setReading(true);
    }

    void setMode(int mode) throws ParseException {
        synchronized (stateLock) {
            this.mode = mode;
        }
    }
}
