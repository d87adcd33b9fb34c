/*
 * Callback taking an operation code, a path and a value.
 */
package VelneRia;

public interface ResultListener {
	void onResult(int op, String path, String value);
}
