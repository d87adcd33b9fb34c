/*
 * Unit tests for send and receive flow-control windows, 0-RTT packet encoding, per-address rate
 * limiting, deferred RPC calls, monitor and map helpers, and a few small state classes. Most tests
 * build their own objects and check results in the order the calls leave them, so each step
 * depends on what the previous one did. The rate-limiter test reaches a private map through
 * reflection to read and plant block entries. The monitor test makes a second thread wait on a
 * shared lock before it notifies.
 */
package VelneRia;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Flow control, packets, rate limiting, deferred calls and the small helpers.
 */
public class StreamsUtilTest {

    /**
     * Keeps every message passed to log in a list, so tests can count and read the flow-control
     * debug lines.
     */
    static class LoggingConnection extends Connection {
        final List<String> lines = new ArrayList<String>();

        @Override
        public void log(String message) {
            lines.add(message);
        }
    }

    // Send side of the flow control.
    @Test
    public void flowControllerSendWindow() {
        LoggingConnection conn = new LoggingConnection();
        // Enabled so the send-window update has debug output to capture.
        conn.debugEnabled = true;
        FlowController fc = new FlowController(conn);
        fc.updateSendWindow(100);
        // Only the first update is logged, so this lower value is not taken as a new window; the
        // window stays 100, as the checks after 100 bytes are sent show.
        fc.updateSendWindow(50);
        assertEquals(1, conn.lines.size());
        assertTrue(conn.lines.get(0).startsWith("[FLOW CONTROL] On update send window, BytesSent(0), SendWindow(100)"));
        fc.addBytesSent(100);
        assertEquals(0, fc.getAvailableBytes());
        // The blocked signal fires once per blocked offset: the first call at offset 100 reports
        // it and the repeat call does not.
        assertTrue(fc.shouldSendBlocked());
        assertFalse(fc.shouldSendBlocked());
        assertEquals(100, fc.getBlockedOffset());
        // Sending 20 bytes past the window leaves available bytes at 0, not negative.
        fc.addBytesSent(20);
        assertEquals(0, fc.getAvailableBytes());
        fc.updateSendWindow(200);
        // With 120 bytes sent, raising the window to 200 leaves 200 - 120 = 80.
        assertEquals(80, fc.getAvailableBytes());
    }

    @Test
    public void flowControllerReceiveWindowUpdatesAndAutoTunes() {
        Connection conn = new Connection();
        FlowController fc = new FlowController(conn);
        fc.receiveWindowSize = 1000;
        fc.maxReceiveWindowSize = 1500;
        fc.receiveWindow = 5000;
        // 4000 of a 5000 window read gives no update yet.
        fc.addBytesRead(4000);
        assertEquals(0, fc.getWindowUpdate());
        fc.addBytesRead(800);
        // No RTT sample: the window size stays.
        assertEquals(5800, fc.getWindowUpdate());
        assertEquals(1000, fc.receiveWindowSize);

        // A very large RTT sample lets auto-tuning grow the window size, which ends at the maximum
        // of 1500.
        conn.getRttStats().rttMillis = 100000;
        fc.addBytesRead(1000);
        // Now 5800 bytes are read, so the update is 5800 + 1500 = 7300.
        assertEquals(5800 + 1500, fc.getWindowUpdate());
        assertEquals(1500, fc.receiveWindowSize);
    }

    // 0-RTT packet round trip.
    @Test
    public void zeroRttPacketEncodesAndDecodes() {
        ZeroRttPacket p = new ZeroRttPacket();
        p.dcid = new byte[] {1, 2, 3, 4};
        p.payload = new byte[] {1};
        ByteBuffer buf = ByteBuffer.allocate(64);
        // A prefix byte at position 0 checks that encode writes from the buffer's current
        // position; the wire slice below skips it.
        buf.put((byte) 0x55);
        CodecContext ctx = new CodecContext(null, null);
        p.encode(buf, ctx);
        // length equals the 14 bytes written after the prefix.
        assertEquals(14, p.length);
        byte[] wire = Arrays.copyOfRange(buf.array(), 1, buf.position());
        assertArrayEquals(new byte[] {(byte) 0xD0, 0, 0, 0, 1, 4, 1, 2, 3, 4, 0, 2, 0, 1}, wire);

        ZeroRttPacket q = new ZeroRttPacket();
        q.decode(ByteBuffer.wrap(wire), ctx);
        assertEquals(14, q.length);
        assertArrayEquals(p.dcid, q.dcid);
        assertArrayEquals(p.payload, q.payload);
        assertEquals(2, q.getPacketType());
        assertTrue(q.toString().startsWith("[0-RTT      ] "));
        // No packet number was set, so the text shows 0.
        assertTrue(q.toString().contains(", PkNum(0)"));
    }

    // An address seen five times is blocked; a stored block holds for its block time, whatever the count.
    @Test
    public void rateLimiterBlocksFrequentAddresses() throws Exception {
        RateLimiter rl = new RateLimiter();
        // The first four lookups of one address pass and the fifth is blocked; a second address
        // keeps its own count.
        for (int i = 0; i < 4; i++) {
            assertFalse(rl.isBlocked("10.0.0.1"));
        }
        assertTrue(rl.isBlocked("10.0.0.1"));
        assertFalse(rl.isBlocked("10.0.0.2"));
        // blockingKeys is private, so reflection exposes the map for reading and planting entries.
        java.lang.reflect.Field f = RateLimiter.class.getDeclaredField("blockingKeys");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, RateLimiter.BlockEntry> blocks = (Map<String, RateLimiter.BlockEntry>) f.get(rl);
        // A block made by counting lasts more than nine minutes from now.
        assertTrue(blocks.get("10.0.0.1").expires > System.currentTimeMillis() + 9 * 60 * 1000);
        // A planted entry with block time 60000 blocks an address that was never counted.
        blocks.put("10.0.0.3", new RateLimiter.BlockEntry("10.0.0.3", 60000));
        assertTrue(rl.isBlocked("10.0.0.3"));
        blocks.put("10.0.0.2", new RateLimiter.BlockEntry("10.0.0.2", -1));
        assertFalse(rl.isBlocked("10.0.0.2"));
    }

    // Deferred RPC calls.
    @Test
    public void deferredCallSendsStoredActionOnce() {
        final List<String> sent = new ArrayList<String>();
        // The proxy records each RpcChannel call as its method name and deep-printed arguments,
        // and returns null for every call.
        RpcChannel ch = (RpcChannel) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {RpcChannel.class}, (proxy, method, args) -> sent.add(method.getName() + Arrays.deepToString(args)) ? null : null);
        Object entry = new Object();
        DeferredCall call = new DeferredCall(ch, entry);
        assertTrue(call.isIdle());
        call.setAnswerAction(7);
        assertFalse(call.isIdle());
        // Invoking sends the stored answer and leaves the call idle with its entry at the head of
        // ObjectPool.free.
        call.invoke();
        assertTrue(call.isIdle());
        assertSame(entry, ObjectPool.free.peek());
        // With no action stored this invoke sends nothing; the recorded list below has only one
        // answer.
        call.invoke();
        call.setRpcAction("n", "o", true, 5, "d");
        call.invoke();
        call.setRawRpcAction(3, 9, new byte[2]);
        call.invoke();
        call.setCreditAction(4);
        call.invoke();
        assertEquals(Arrays.asList("sendServerAnswer[7]", "sendServerRpc[n, o, true, 5, d]", "sendRawServerRpc[3, 9, [0, 0]]",
            "sendCredit[4]"), sent);
    }

    // Map and monitor helpers.
    @Test(timeout = 10000)
    public void objectUtilsIteratesSnapshotAndWaitsForNotify() throws Exception {
        Hashtable<String, Integer> table = new Hashtable<String, Integer>();
        table.put("k", 1);
        NullableValue keys = ObjectUtils.iterateKeys(table);
        // Added after iterateKeys, k2 never shows up: the key set is fixed when iteration starts.
        table.put("k2", 2);
        assertFalse(keys.isEmpty());
        assertEquals("k", keys.getValue());
        assertTrue(keys.isEmpty());

        final Object lock = new Object();
        Thread waiter = new Thread(() -> {
            synchronized (lock) {
                ObjectUtils.waitFor(lock, 0);
            }
        });
        waiter.start();
        // Spinning until the waiter is in WAITING makes sure notify comes after wait has begun; a
        // notify sent earlier would be lost and join would hang until the timeout.
        while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(1);
        }
        synchronized (lock) {
            ObjectUtils.notifyWaiters(lock);
        }
        waiter.join();
        // An interrupt ends an endless wait and is swallowed.
        Thread.currentThread().interrupt();
        synchronized (lock) {
            ObjectUtils.waitFor(lock, 0);
        }
        // The interrupt flag has been cleared, not restored.
        assertFalse(Thread.interrupted());
    }

    // The object wrapper node's state holds the node itself.
    @Test
    public void objectWrapperCreatesItsState() {
        ObjectWrapper w = new ObjectWrapper("data");
        assertSame(w, ((ObjectNodeState) w.getState()).node);
    }

    // LZMA-style state steps.
    @Test
    public void levelStateSteps() {
        LevelState s = new LevelState();
        StringBuilder seen = new StringBuilder();
        // Each character is one call: 1, 2 and 3 pick the stage setters and any other character,
        // here d, calls decrease; the level after each call is appended.
        for (char step : "1132d23".toCharArray()) {
            if (step == '1') s.setStageOne();
            else if (step == '2') s.setStageTwo();
            else if (step == '3') s.setStageThree();
            else s.decrease();
            seen.append(s.getLevel()).append(' ');
        }
        assertEquals("7 10 11 11 5 8 11 ", seen.toString());
        // From 11, two decreases go 11 to 5 to 2, matching the step after the first d.
        s.decrease();
        s.decrease();
        assertEquals(2, s.getLevel());
        // One more decrease from 2 ends at 0.
        s.decrease();
        assertEquals(0, s.getLevel());
    }

    // A named entry's clone is its own copy; the entry set holds an entry once.
    @Test
    public void namedEntryClonesByCopyAndEntrySetHoldsOnce() throws Exception {
        // copy returns the entry itself, so the clone below is that same object.
        NamedEntry entry = new NamedEntry("a", "1") {
            public void setPriority(int priority) { }
            public void setTarget(Target target) { }
            public boolean matches(Target target) { return false; }
            public NamedEntry copy() { return this; }
        };
        assertSame(entry, entry.clone());
        NpdSet set = new NpdSet();
        NpdEntry e = new NpdEntry();
        assertTrue(set.add(e));
        // Adding the same entry twice returns false the second time.
        assertFalse(set.add(e));
    }
}
