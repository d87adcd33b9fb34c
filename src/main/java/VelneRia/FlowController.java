/*
 * Tracks flow control for one connection in two directions: bytes sent are checked against a send
 * limit granted by the peer, and a receive limit is advertised from bytes read plus a window size
 * that can grow. Callers report traffic with addBytesSent and addBytesRead, raise the send limit
 * with updateSendWindow, ask shouldSendBlocked when stalled, and poll getWindowUpdate for a new
 * receive limit. Window growth uses the RttStats taken from the connection at construction.
 */
package VelneRia;

class FlowController {

    protected long bytesSent = 0;
    protected long sendWindow = 0;
    /**
     * Send window value at which a blocked signal was last reported, so each window value is
     * reported at most once.
     */
    protected long blockedOffset = 0;
    protected long bytesRead = 0;
    protected long lastAckOffset = 0;
    protected long receiveWindow = 0;
    protected long receiveWindowSize = 0;
    protected long maxReceiveWindowSize = 0;
    protected long lastUpdateTime = 0;
    /**
     * bytesRead at the last tuning point; together with lastUpdateTime it measures how fast the
     * window is being consumed.
     */
    protected long bytesReadAtUpdate = 0;
    protected Connection connection = null;
    protected RttStats rttStats = null;

    public FlowController(Connection conn) {
        connection = conn;
        rttStats = connection.getRttStats();
    }

    public long getBlockedOffset() {
        return blockedOffset;
    }

    public boolean shouldSendBlocked() {
        // Returns true only on the first stalled call per window value: after blockedOffset takes
        // the window, further calls return false until updateSendWindow raises it.
        if (getAvailableBytes() == 0 && sendWindow != blockedOffset) {
            blockedOffset = sendWindow;
            return true;
        }

        return false;
    }

    public long getAvailableBytes() {
        // Clamps to zero instead of returning a negative count when more was sent than the window
        // allows.
        if (bytesSent > sendWindow) {
            return 0;
        }

        return sendWindow - bytesSent;
    }

    public void updateSendWindow(long offset) {
        // The window only grows; an offset equal to or below the current one is ignored and not
        // logged.
        if (offset > this.sendWindow) {
            this.sendWindow = offset;
            logFlow("On update send window");
        }
    }

    public void addBytesSent(long count) {
        this.bytesSent = this.bytesSent + count;
    }

    public void addBytesRead(long count) {
        // The first read starts the tuning clock, so the first auto-tune compares against the time
        // reading began.
        if (bytesRead == 0) {
            // First read.
            recordUpdate(System.currentTimeMillis());
        }

        bytesRead = bytesRead + count;
    }

    public long getWindowUpdate() {
        if (!needsWindowUpdate()) {
            return 0;
        }

        autoTuneWindow();

        // New limit is bytes read plus the window size, e.g. 1000 read with size 4000 gives 5000.
        receiveWindow = bytesRead + receiveWindowSize;
        return receiveWindow;
    }

    protected boolean needsWindowUpdate() {
        // An update is due once a quarter of the window or less remains, e.g. limit 5000 and size
        // 4000 trigger at bytesRead 4000 or more.
        return (receiveWindow - bytesRead) <= (receiveWindowSize * 0.25);
    }

    protected void autoTuneWindow() {
        // Return if we read only a few bytes of the window since the last update.
        long bytesSinceUpdate = bytesRead - bytesReadAtUpdate;
        long halfWindow = receiveWindowSize / 2;

        if (bytesSinceUpdate <= halfWindow) {
            return;
        }

        int rttMillis = rttStats.getRttMillis();

        // With an RTT of zero no timing comparison is made and the tuning point is left where it
        // was.
        if (rttMillis == 0) {
            return;
        }

        // Share of the window read since the last tuning point, e.g. 3000 of 4000 gives 0.75; with
        // a 100 ms RTT the window doubles if that took under 300 ms.
        float fraction = (float) bytesSinceUpdate / receiveWindowSize;
        long now = System.currentTimeMillis();

        // Double the window, up to the maximum, when it is consumed fast relative to the RTT.
        if ((now - lastUpdateTime) < (4 * fraction * rttMillis)) {
            // Doubling is capped, e.g. size 4000 with maximum 6000 becomes 6000.
            receiveWindowSize = Math.min(2 * receiveWindowSize, maxReceiveWindowSize);
        }
        recordUpdate(now);
    }

    protected void recordUpdate(long time) {
        lastUpdateTime = time;
        bytesReadAtUpdate = bytesRead;
    }

    public void logFlow(String event) {
        if (this.connection.isDebugEnabled()) {
            this.connection.log("[FLOW CONTROL] " + event + ", " + this.toString());
        }
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BytesSent(").append(bytesSent).append("), ");
        b.append("SendWindow(").append(sendWindow).append("), ");
        b.append("BlockedOffset(").append(blockedOffset).append("), ");
        b.append("BytesRead(").append(bytesRead).append("), ");
        b.append("ReceiveWindow(").append(receiveWindow).append("), ");
        b.append("ReceiveWindowSize(").append(receiveWindowSize).append(")");
        return b.toString();
    }
}
