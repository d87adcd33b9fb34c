package VelneRia;

/**
 * Splits a path at its first "/" into the base part and the rest, e.g. "c1/dir/a.txt" gives
 * "c1" and "dir/a.txt".
 */
class PathParser {

	public static void split(String path, PathBuffer base, PathBuffer rest, boolean trimLeadingSlash) {
		String p = path == null ? "" : path;
		if (trimLeadingSlash) {
			while (p.startsWith("/")) {
				p = p.substring(1);
			}
		}
		int i = p.indexOf('/');
		if (i < 0) {
			base.append(p);
		} else {
			base.append(p.substring(0, i));
			rest.append(p.substring(i + 1));
		}
	}
}
