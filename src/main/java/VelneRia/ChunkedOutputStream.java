/*
 * Splits a written byte stream across the segments listed in partitions.segments, in order, each
 * taking exactly the length sizeSource reports for it. Bytes go to the segment's stream when
 * storage opens one, and the array write also passes them to storage.write. A Crc32 runs over each
 * segment and is stored under the segment's id when it fills; zero-length segments are opened and
 * closed at once so they still get a stored checksum. segmentIndex, segmentWritten, segmentLength
 * and segmentOpen hold the position shared by every write path.
 */
package VelneRia;

import java.io.IOException;
import java.io.OutputStream;

class ChunkedOutputStream extends OutputStream implements SegmentedOutput {
	private SegmentStorage storage = null;
	private PartitionLayout partitions = null;
	private SegmentSizes sizeSource = null;
	private Crc32 digest = new Crc32();
	/**
	 * Only stored and returned; no write reads or checks it.
	 */
	private long totalLength = 0;
	private int segmentIndex = 0;
	private long segmentWritten = 0;
	private long totalWritten = 0;
	private boolean segmentOpen = false;
	private long segmentLength = 0;
	private OutputStream segmentStream = null;

	public ChunkedOutputStream(PartitionLayout partitions,
		SegmentSizes sizeSource, SegmentStorage storage) {
		super();
		this.storage = storage;
		this.partitions = partitions;
		this.sizeSource = sizeSource;
	}

	@Override
	public void write(int b) throws IOException {
		if (!segmentOpen) {
			skipEmptySegments();
			openSegment();
		}
		if (segmentStream != null) {
			segmentStream.write(b);
		}
		digest.update(b);
		segmentWritten++;
		totalWritten++;
		if (segmentWritten == segmentLength) {
			closeSegment();
			skipEmptySegments();
		}
	}

	@Override
	public void write(byte[] buffer, int offset, int count) {
		while (count != 0) {
			if (segmentIndex >= partitions.segments.count()) {
				return;
			}
			if (segmentOpen) {
				// Each pass writes at most what is left of the current segment: with length 10, 4
				// written and count 15, six bytes go here and the other nine go to the following
				// segments.
				long remaining = segmentLength - segmentWritten;
				long length = (count < remaining ? count : remaining);
				if (segmentStream != null) {
					try {
						segmentStream.write(buffer, offset, (int)length);
					} catch (IOException ex) {
						// The IOException is wrapped because this overload declares no checked
						// exception.
						throw new ParseException(ex);
					}
				}
				digest.update(buffer, offset, (int)length);
				int key = partitions.segments.idAt(segmentIndex);
				storage.write(key, buffer, offset, (int)length);
				offset += (int)length;
				segmentWritten += length;
				totalWritten += length;
				long newRemaining = remaining - length;
				count -= (int)length;
				if (newRemaining == 0) {
					closeSegment();
					skipEmptySegments();
				}
			} else {
				skipEmptySegments();
				openSegment();
			}
		}
	}

	private void openSegment() {
		segmentWritten = 0;
		// The checksum restarts for each segment; past the last segment nothing is opened and
		// segmentOpen stays false.
		digest.reset();
		if (segmentIndex >= partitions.segments.count()) {
			return;
		}
		int key = partitions.segments.idAt(segmentIndex);
		SegmentInfo info = sizeSource.getInfo(key);
		segmentLength = info.length;
		segmentStream = storage.openStream(key, info.options);
		segmentOpen = true;
	}

	private void closeSegment() {
		int key = partitions.segments.idAt(segmentIndex);
		storage.store(key, digest.getValue());
		segmentStream = null;
		segmentIndex++;
		segmentWritten = 0;
		segmentLength = 0;
		segmentOpen = false;
	}

	private void skipEmptySegments() {
		while (segmentIndex < partitions.segments.count()) {
			int key = partitions.segments.idAt(segmentIndex);
			SegmentInfo info = sizeSource.getInfo(key);
			if (info.length != 0) break;
			openSegment();
			closeSegment();
		}
	}

	@Override
	public void close() throws ParseException {
		try {
			super.close();
		} catch (IOException ex) {
			throw new ParseException(ex);
		}
		segmentStream = null;
		// Rewinds to the first segment; totalWritten and totalLength keep their values.
		segmentIndex = 0;
		segmentWritten = 0;
		segmentLength = 0;
		segmentOpen = false;
	}

	@Override
	public long getTotalLength() {
		return totalLength;
	}

	@Override
	public void setTotalLength(long length) {
		totalLength = length;
	}

	@Override
	public OutputStream asStream() {
		return this;
	}

	@Override
	public void flush() { }

	@Override
	public long getTotalWritten() {
		return totalWritten;
	}
}
