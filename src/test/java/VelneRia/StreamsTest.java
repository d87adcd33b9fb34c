/*
 * Tests the stream, buffer, checksum, parser and node helpers by feeding them small byte or text
 * inputs and checking exact outputs, counts and error codes. Compression output is checked by
 * inflating it with java.util.zip, and the branch and delta filters are checked against the
 * matching xz filters. Helpers such as bytes, runCopier, xzFilter, TestDuplex and Layout only
 * build inputs or record callbacks; each test creates its own objects. ColumnOptions.delimiters is
 * static shared state, so the split-reader test removes its entry in a finally block.
 */
package VelneRia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

import org.junit.Test;
import org.tukaani.xz.ArrayCache;
import org.tukaani.xz.DeltaOptions;
import org.tukaani.xz.FilterOptions;
import org.tukaani.xz.FinishableWrapperOutputStream;
import org.tukaani.xz.X86Options;

/**
 * Streams, checksums, filters and the byte and text helpers.
 */
public class StreamsTest {

    /**
     * ISO-8859-1 maps each char below 256 to one byte, so test strings turn into byte arrays of
     * the same length.
     */
    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    // Deflate through CompressingOutputStream; a listener gets output that inflates back.
    @Test
    public void compressingStreamDeflatesQueuedInputAndFinishes() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        CompressingOutputStream cs = new CompressingOutputStream(15);
        // The listener receives every compressed block, and totalOut must equal what it collected.
        cs.setListener((b, off, len) -> out.write(b, off, len));
        byte[] first = bytes("hello hello hello ");
        byte[] second = bytes("world, hello again");
        cs.setInput(first, 0, first.length);
        cs.process(new byte[0], 0, 4096);
        cs.setInput(second, 0, second.length);
        cs.markReading();
        cs.process(new byte[0], 0, 4096);
        // After the second input and markReading the stream is still not finished. Only
        // markFinished followed by another process call finishes it.
        assertFalse(cs.isFinished());
        cs.markFinished();
        cs.process(new byte[0], 0, 4096);
        assertTrue(cs.isFinished());
        assertEquals(out.size(), cs.totalOut);

        // Inflater(true) expects raw deflate with no zlib header, so the output must be headerless
        // deflate that restores both inputs joined.
        Inflater inf = new Inflater(true);
        inf.setInput(out.toByteArray());
        byte[] result = new byte[100];
        int n = inf.inflate(result);
        assertTrue(inf.finished());
        assertEquals("hello hello hello world, hello again", new String(result, 0, n, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void compressingStreamErrorsAndListenerFailures() {
        // A failing listener is ignored, the output is still counted.
        CompressingOutputStream cs = new CompressingOutputStream(15);
        // The listener throws NumberFormatException on every call. Process must still finish and
        // count its output.
        cs.setListener((b, off, len) -> Integer.parseInt("x"));
        cs.markFinished();
        cs.process(new byte[0], 0, 4096);
        assertTrue(cs.isFinished() && cs.totalOut > 0);

        CompressingOutputStream bad = new CompressingOutputStream(15);
        // Offset 2 with length 10 runs past the end of the 4-byte array, so process fails with
        // ParseException code 104.
        bad.setInput(new byte[4], 2, 10);
        try {
            bad.process(new byte[0], 0, 4096);
            fail();
        } catch (ParseException e) {
            assertEquals(104, e.getCode());
        }
    }

    // Pending bits are flushed as an empty stored block.
    @Test
    public void flushIntoWritesEmptyStoredBlock() {
        CompressingOutputStream cs = new CompressingOutputStream(15);
        byte[] buf = new byte[10];
        // With no pending bits there is nothing to flush.
        assertEquals(0, cs.flushInto(buf, 0, 10));
        // One pending bit makes flushInto emit a whole empty stored block.
        cs.stream.writeBits(1, 1);
        // Pending output does not let readByte read past the input's end.
        cs.setInput(new byte[] {7}, 0, 1);
        assertEquals(7, cs.readByte());
        assertEquals(-1, cs.readByte());
        assertEquals(5, cs.flushInto(buf, 0, 10));
        // The first byte carries the pending bit. The last four bytes are a zero length followed
        // by its ones' complement, as in a deflate stored block.
        assertArrayEquals(new byte[] {1, 0, 0, (byte) 0xFF, (byte) 0xFF}, Arrays.copyOf(buf, 5));
        assertTrue(cs.inputExhausted());
        // readByte reads straight from the input, so the input is exhausted, yet the read counter
        // is still 0.
        assertEquals(0, cs.totalBytesRead);
    }

    // Bytes from a bit reader, the hook only at byte boundaries.
    @Test
    public void bitInputStreamReadsBytesAndFiresHookAtBoundaries() throws IOException {
        BitReader reader = new BitReader(new byte[] {0x41, 0x42, 0x43});
        final int[] hooks = new int[1];
        BitInputStream in = new BitInputStream(reader, () -> hooks[0]++);
        // A whole-byte read at a byte boundary returns 0x41 and fires the hook once.
        assertEquals(0x41, in.read());
        assertEquals(1, hooks[0]);
        // Bits come least significant first, so 4 bits of 0x42 give its low nibble 2.
        assertEquals(2, reader.readBits(4));
        // Off a byte boundary the next byte joins the high nibble 4 of 0x42 and the low nibble 3
        // of 0x43, giving 0x34, and the hook does not fire. Only 4 bits remain after that, so the
        // next read returns -1.
        assertEquals(0x34, in.read());
        assertEquals(1, hooks[0]);
        assertEquals(-1, in.read());
    }

    // The buffer input stream reads from the first byte.
    @Test
    public void bufferInputStreamReadsAllBytesThenClears() throws IOException {
        ByteArrayBuilder b = new ByteArrayBuilder();
        b.append(bytes("AB"));
        BufferInputStream in = new BufferInputStream(b);
        assertEquals(2, in.available());
        assertEquals('A', in.read());
        assertEquals(1, in.available());
        assertEquals('B', in.read());
        assertEquals(-1, in.read());
        // Reading through the stream takes the bytes out of the builder, leaving it empty.
        assertEquals(0, b.length());
    }

    // Chunked input; zero-length reads return 0, large pending data is served per 128 KiB.
    @Test
    public void chunkedInputStreamServesChunks() throws IOException {
        // The source adds one queued chunk per call and adds nothing once the list is empty, which
        // the stream treats as end of data.
        final List<byte[]> chunks = new ArrayList<byte[]>(Arrays.asList(bytes("hello")));
        ChunkSource source = into -> {
            if (!chunks.isEmpty()) {
                into.append(chunks.remove(0));
            }
        };
        ChunkedInputStream in = new ChunkedInputStream(source);
        byte[] b = new byte[10];
        assertEquals(0, in.read(b, 0, 0));
        assertEquals(5, in.read(b, 0, 10));
        assertEquals("hello", new String(b, 0, 5, StandardCharsets.ISO_8859_1));
        assertEquals(-1, in.read(b, 0, 10));

        byte[] big = new byte[200000];
        new Random(1).nextBytes(big);
        chunks.add(big);
        ChunkedInputStream in2 = new ChunkedInputStream(source);
        byte[] all = new byte[200000];
        // A read is capped at 131072 bytes even though 200000 are pending. The second read returns
        // the remaining 68928, which is 200000 minus 131072.
        assertEquals(131072, in2.read(all, 0, 131072));
        assertEquals(68928, in2.read(all, 131072, 100000));
        assertArrayEquals(big, all);
        assertEquals(-1, in2.read());
    }

    // Segments get their bytes and a CRC-32 each; empty segments too; overflow is dropped.
    @Test
    public void chunkedOutputStreamSpreadsBytesOverSegments() {
        final StringBuilder log = new StringBuilder();
        // Logs each write as key:text and each stored checksum as key=hex. openStream gives null
        // when the options are null and an unconnected pipe otherwise.
        SegmentStorage storage = new SegmentStorage() {
            public OutputStream openStream(int key, Object options) {
                return options == null ? null : new java.io.PipedOutputStream();
            }

            public void write(int key, byte[] b, int off, int len) {
                log.append(key).append(':').append(new String(b, off, len, StandardCharsets.ISO_8859_1)).append(' ');
            }

            public void store(int key, int crc) {
                log.append(key).append('=').append(Integer.toHexString(crc)).append(' ');
            }
        };
        // Segments are visited in the layout's order 7, 9, 8 with sizes 10, 0 and 5. Of the 18
        // bytes written, 15 fit and XYZ is dropped.
        long[] sizes = {0, 0, 0, 0, 0, 0, 0, 10, 5, 0};
        ChunkedOutputStream out = new ChunkedOutputStream(new PartitionLayout(7, 9, 8),
            key -> new SegmentInfo(sizes[key], null), storage);
        out.write(bytes("0123456789AB"), 0, 12);
        out.write(bytes("CDEXYZ"), 0, 6);
        assertEquals(15, out.getTotalWritten());
        CRC32 c = new CRC32();
        c.update(bytes("ABCDE"));
        // Segment 7 takes 0123456789 in one write, then its CRC is stored. Empty segment 9 gets a
        // CRC of 0, and segment 8 takes AB and CDE across both calls with the CRC-32 of ABCDE.
        assertEquals("7:0123456789 7=a684c7c6 9=0 8:AB 8:CDE 8=" + Long.toHexString(c.getValue()) + " ", log.toString());

        // A failing segment stream (an unconnected pipe) surfaces as ParseException.
        out = new ChunkedOutputStream(new PartitionLayout(1), key -> new SegmentInfo(4, "pipe"), storage);
        try {
            out.write(bytes("ab"), 0, 2);
            fail();
        } catch (ParseException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    /**
     * Records the writable notifications and the data read. failNext makes the next send pass on
     * only that many bytes and then throw ParseException 135.
     */
    static class TestDuplex extends DualBufferStream {
        final ByteArrayOutputStream read = new ByteArrayOutputStream();
        final List<Boolean> writable = new ArrayList<Boolean>();
        int failNext = -1;

        TestDuplex(OutputStream under) {
            super(under, null);
        }

        protected void notifyWritable(boolean available) {
            writable.add(available);
        }

        protected void onReadData(byte[] buffer) {
            read.write(buffer, 0, buffer.length);
        }

        @Override
        public void send(byte[] block) {
            if (failNext >= 0) {
                super.send(Arrays.copyOf(block, failNext));
                failNext = -1;
                throw new ParseException(135, "would block");
            }
            super.send(block);
        }
    }

    // The two-way buffered stream.
    @Test
    public void dualBufferStreamBuffersBothWays() {
        ByteArrayOutputStream under = new ByteArrayOutputStream();
        TestDuplex s = new TestDuplex(under);
        // Before setMode(2) the written bytes are dropped, so the output buffer stays empty.
        s.write(bytes("lost"));
        assertTrue(s.isOutputEmpty());
        s.setMode(2);
        s.writable.clear();
        s.write(bytes("abc"));
        // The first buffered write after setMode(2) reports writable once.
        assertEquals(Arrays.asList(true), s.writable);
        s.flush();
        assertEquals("abc", under.toString());
        assertTrue(s.isOutputEmpty());
        // Received data is buffered, and the following flush hands it to onReadData.
        s.onReceive(bytes("xyz"), false);
        s.flush();
        assertEquals("xyz", s.read.toString());
        assertTrue(s.isInputEmpty());
    }

    @Test
    public void dualBufferStreamPartialSendDisablesFlushUntilRestart() {
        ByteArrayOutputStream under = new ByteArrayOutputStream();
        TestDuplex s = new TestDuplex(under);
        s.setMode(2);
        s.write(bytes("abcdef"));
        s.failNext = 2;
        // Only ab is sent before the throw. The second flush sends nothing more, and restart sends
        // the remaining cdef.
        s.flush();
        assertEquals("ab", under.toString());
        s.flush();
        assertEquals("ab", under.toString());
        s.restart();
        assertEquals("abcdef", under.toString());
        assertTrue(s.isOutputEmpty());
    }

    // The expandable buffer.
    @Test
    public void expandableBufferEditsParsesAndDecodes() {
        ExpandableBuffer b = new ExpandableBuffer();
        b.append("-42x");
        // Parsing stops at the first non-digit, so -42x gives -42.
        assertEquals(-42, b.toInt());
        b.setText("aGVsbG8=");
        b.decodeBase64();
        assertEquals("hello", b.toText());
        b.setText("abc");
        // Growing the length pads with spaces, and shrinking it cuts the text.
        b.setLength(5);
        assertEquals("abc  ", b.toText());
        b.setLength(2);
        assertTrue(b.equals("ab"));
        // Appends 2 bytes from offset 1 of xyz, which is yz.
        b.appendBytesRange(bytes("xyz"), 1, 2);
        assertEquals("abyz", b.toString());
        b.setText("Hello");
        assertArrayEquals(bytes("Hel"), b.prefixBytes(3));
        // The first 5 bytes differ at index 3, l against p, so there is no match.
        assertFalse(b.matchesBytes(bytes("Help!"), 5));
        ExpandableBuffer other = new ExpandableBuffer();
        other.append("!");
        b.appendBuffer(other);
        // Both appendBuffer and appendFrom add the other buffer's text once each, giving two
        // exclamation marks.
        b.appendFrom(other);
        assertEquals("Hello!!", b.toText());
        b.setText("%%%");
        try {
            // A failed decode throws and leaves the text as it was.
            b.decodeBase64();
            fail();
        } catch (ParseException e) {
            assertEquals("%%%", b.toText());
        }
    }

    /**
     * Runs one StreamCopier over a single input and a single output lambda. forward chooses the
     * encoding direction, and the properties, when given, are set before process.
     */
    static byte[] runCopier(long method, boolean forward, byte[] props, byte[] input) {
        StreamCopier c = new StreamCopier(forward, new CoderConfig(method));
        final ByteArrayInputStream in = new ByteArrayInputStream(input);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        c.inputs.add((b, off, len) -> in.read(b, off, len));
        c.outputs.add((b, off, len) -> out.write(b, off, len));
        if (props != null) {
            c.setProperties(props);
        }
        c.process();
        return out.toByteArray();
    }

    /**
     * Passes the input through the given xz filter alone and returns the filtered bytes as the
     * reference result.
     */
    static byte[] xzFilter(FilterOptions opts, byte[] input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStream os = opts.getOutputStream(new FinishableWrapperOutputStream(out), ArrayCache.getDefaultCache());
        os.write(input);
        os.close();
        return out.toByteArray();
    }

    // The x86 branch filter and the delta filter agree with xz's own filters.
    @Test
    public void streamCopierBranchFilterMatchesXz() throws IOException {
        byte[] code = new byte[300001];
        Random r = new Random(7);
        r.nextBytes(code);
        // Writes 0xE8, the x86 call opcode, at random gaps of 1 to 40 bytes so that the branch
        // filter has many sites to convert.
        for (int i = 0; i < code.length; i += 1 + r.nextInt(40)) {
            code[i] = (byte) 0xE8;
        }
        byte[] encoded = runCopier(0x03030103L, true, null, code);
        assertArrayEquals(xzFilter(new X86Options(), code), encoded);
        // Decoding the encoded bytes must restore the original input.
        assertArrayEquals(code, runCopier(0x03030103L, false, null, encoded));
    }

    @Test
    public void streamCopierDeltaFilterMatchesXz() throws IOException {
        // Properties byte 0 means distance 1, so each output byte is its input plus the previous
        // output byte: 1, 2, 3, 4.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, runCopier(3L, false, new byte[] {0}, new byte[] {1, 1, 1, 1}));
        byte[] data = new byte[140000];
        new Random(3).nextBytes(data);
        byte[] encoded = runCopier(3L, true, null, data);
        assertArrayEquals(xzFilter(new DeltaOptions(1), data), encoded);
        // Decoding takes the properties: distance 3.
        byte[] encoded3 = xzFilter(new DeltaOptions(3), data);
        assertArrayEquals(data, runCopier(3L, false, new byte[] {2}, encoded3));
    }

    // Adler-32 and CRC-32.
    @Test
    public void checksums() {
        Adler32Checksum a = new Adler32Checksum();
        assertEquals(1L, a.getValue());
        a.update(bytes("a"), 0, 1);
        // For "a", A = 1 + 0x61 = 0x62 and B = 0 + 0x62 = 0x62, giving 0x00620062, and the
        // checksum bytes are that value big-endian.
        assertEquals(0x00620062L, a.getValue());
        assertArrayEquals(new byte[] {0, 0x62, 0, 0x62}, a.getChecksumBytes());
        Crc32 c = new Crc32();
        c.update(bytes("12345"), 0, 5);
        for (char ch : "6789".toCharArray()) {
            c.update(ch);
        }
        // Byte-array and single-char updates mix, and the nine digits give the standard CRC-32
        // check value.
        assertEquals(0xCBF43926, c.getValue());
        c.reset();
        assertEquals(0, c.getValue());
    }

    /**
     * Supplies a fixed line length and records each line start passed to detectLayout.
     */
    static class Layout implements LineLayoutSource {
        final int lineLength;
        final List<String> detected = new ArrayList<String>();

        Layout(int lineLength) {
            this.lineLength = lineLength;
        }

        public int getLineLength() {
            return lineLength;
        }

        public void detectLayout(String start) {
            detected.add(start);
        }
    }

    // The line parser bounded by field width and line length.
    @Test
    public void limitedLineParserSplitsFixedWidthFields() {
        Layout layout = new Layout(100);
        LimitedLineParser p = new LimitedLineParser(layout);
        p.setSettings(new ParserSettings(',', 2));
        // Fields are cut every 2 characters, the comma ends the CD field, and the trailing quote
        // is kept as literal text. The first field AB is what gets passed for layout detection.
        assertEquals("[[AB, CD, E\"]]", Arrays.deepToString(p.parse("ABCD,E\"\n").toArray()));
        assertEquals(Arrays.asList("AB"), layout.detected);
        assertEquals("[[AB, CD, EF]]", Arrays.deepToString(p.parse("ABCDEF\n").toArray()));
    }

    @Test
    public void limitedLineParserCutsAtLineLengthAndFinishesPendingToken() {
        LimitedLineParser p = new LimitedLineParser(new Layout(3));
        // With a line length of 3 and no settings, ABCDEFG is cut into 3-character pieces. The
        // final line x,y has no newline but is still split and returned.
        assertEquals("[[ABC, DEF, G], [x, y]]", Arrays.deepToString(p.parse("ABCDEFG\nx,y").toArray()));
    }

    // EDI nodes by level.
    @Test
    public void nodeFactoryCreatesNodesByLevel() {
        NodeFactory f = new NodeFactory();
        RootNode root = (RootNode) f.createNode(0);
        InterchangeNode ic = (InterchangeNode) f.createNode(1, root);
        assertSame(root, ic.parent);
        assertEquals("ISA", ((CompositeElementNode) f.createNode(2, "ISA")).data);
        assertTrue(f.createNode(3, ic) instanceof GroupNode);
        assertTrue(f.createNode(4) instanceof MessageNode);
        assertTrue(f.createNode(5) instanceof SegmentNode);
        assertTrue(f.createNode(6) instanceof OverallCountNode);
        // Levels 0 to 6 map to node types, and level 7 throws ParseException 1099.
        try {
            f.createNode(7);
            fail();
        } catch (ParseException e) {
            assertEquals(1099, e.getCode());
        }
    }

    // Column values split row by row over a JDBC result.
    @Test
    public void cachedSplitReaderSplitsCellsOfEachRow() throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:h2:mem:streams");
             java.sql.Statement st = c.createStatement()) {
            st.execute("CREATE TABLE t(id INT, v VARCHAR(20))");
            st.execute("INSERT INTO t VALUES (1, 'a,b,,c'), (2, NULL), (3, 'x;y')");
            java.sql.ResultSet rs = st.executeQuery("SELECT id, v FROM t ORDER BY id");
            ColumnDefinition col = new ColumnDefinition();
            // Reads column 2 of the current row and splits it into values. The column definition
            // is also the key for a per-column delimiter.
            CachedSplitReader r = new CachedSplitReader(rs, 2, col);
            assertTrue(r.isColumn(col));
            rs.next();
            String values = "";
            while (r.next()) {
                values += r.getValue("d") + "|";
            }
            // The comma split keeps the empty value between b and c as an empty string, not the
            // default.
            assertEquals("a|b||c|", values);
            // Past the last value, getValue returns the default given.
            assertEquals("d", r.getValue("d"));
            // reset(false) restarts the split of the same row. reset(true) on the following rows
            // reads the new cell.
            r.reset(false);
            assertTrue(r.next());
            assertEquals("a", r.getValue(null));

            rs.next();
            r.reset(true);
            assertTrue(r.next());
            assertEquals("d", r.getValue("d"));
            // A NULL cell gives one value that is missing: the default or null comes back, and
            // then there are no more values.
            assertNull(r.getValue(null));
            assertFalse(r.next());

            rs.next();
            // The static delimiter map is keyed by the column, and removing the entry in finally
            // keeps ; from reaching other tests.
            ColumnOptions.delimiters.put(col, ";");
            try {
                r.reset(true);
                assertTrue(r.next() && r.next());
                assertEquals("y", r.getValue(null));
            } finally {
                ColumnOptions.delimiters.remove(col);
            }
        }
    }

    // Raw memory copy and little-endian reads.
    @Test
    public void unsafeMemoryAccessorCopiesAndReadsLittleEndian() throws Exception {
        java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        sun.misc.Unsafe u = (sun.misc.Unsafe) f.get(null);
        long addr = u.allocateMemory(8);
        try {
            MemoryAccessor m = new UnsafeMemoryAccessor();
            // Copies 2 bytes from offset 1, that is 8 and 9, into native memory.
            m.putBytes(addr, new byte[] {7, 8, 9}, 1, 2);
            assertEquals(8, u.getByte(addr));
            assertEquals(9, u.getByte(addr + 1));
            // Little-endian: 1 + 2 × 256 = 513.
            assertEquals(513L, m.getLong(new byte[] {1, 2, 0, 0, 0, 0, 0, 0}, 0, 8));
            // Two bytes from offset 1: 1 + 0xFF × 256 = 0xFF01.
            assertEquals(0xFF01L, m.getLong(new byte[] {9, 1, (byte) 0xFF}, 1, 2));
        } finally {
            u.freeMemory(addr);
        }
    }
}
