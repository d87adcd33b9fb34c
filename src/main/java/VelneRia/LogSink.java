package VelneRia;

/**
 * Receives named log events and data blocks.
 */
interface LogSink
{
	void onName(String p1);

	void onBlock(byte[] p1, String p2, String p3, String p4, boolean[] p5);
}
