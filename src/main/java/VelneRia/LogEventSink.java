/*
 * Declares thirteen callbacks that a log producer invokes. Each passes a different mix of
 * integers, strings, flag arrays or raw bytes, and carries no behaviour of its own.
 */
package VelneRia;

public interface LogEventSink
{
	void onEntry(int p1, String p2);
	
	
	void onNamedEntry(String p1, int p2, String p3);
	
	
	void onCode(int p1, String p2);
	
	
	void onCount(int p1);
	
	
	void onLabel(int p1, String p2);
	
	
	void onPair(String p1, String p2);
	
	
	void onTriple(int p1, String p2, String p3);
	
	
	void onFlags(String p1, boolean[] p2);
	
	
	void onRecord(String p1, String p2, String p3, String p4, String p5, boolean p6);
	
	
	void onBlock(byte[] p1, String p2, String p3, String p4, boolean[] p5);
	
	
	void onText(String p1);
	
	
	void onIndex(int p1);
	
	
	void onSize(int p1, long p2, int p3);
}
