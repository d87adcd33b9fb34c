/*
 * Implements LogSink with empty bodies, so every event is discarded.
 */
package VelneRia;

class NullLogSink implements LogSink
{
	@Override
	public void onName(String p1) {}
	
	
	@Override
	public void onBlock(byte[] p1, String p2, String p3, String p4, boolean[] p5) {}
}
