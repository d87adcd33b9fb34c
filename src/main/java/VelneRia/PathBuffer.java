/*
 * Accumulates path text piece by piece; the query methods build the whole string again on each
 * call.
 */
package VelneRia;

/**
 * Mutable path text, filled by PathParser.
 */
class PathBuffer {

	private final StringBuilder text = new StringBuilder();

	public int length() {
		return text.length();
	}

	/**
	 * Returns this so that appends can be chained.
	 */
	public PathBuffer append(String s) {
		text.append(s);
		return this;
	}

	public boolean endsWith(String s) {
		return toString().endsWith(s);
	}

	public boolean contains(String s) {
		return toString().contains(s);
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
