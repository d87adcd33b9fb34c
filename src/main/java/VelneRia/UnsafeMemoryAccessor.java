/*
 * MemoryAccessor whose two operations pass their arguments unchanged to the matching ByteOps
 * methods.
 */
package VelneRia;

class UnsafeMemoryAccessor extends MemoryAccessor {

	@Override
	public void putBytes(long address, byte[] b, int start, int len) {
		ByteOps.putBytes(address, b, start, len);
	}

	@Override
	public long getLong(byte[] b, int index, int len) {
		return ByteOps.getLong(b, index, len);
	}
}
