package VelneRia;

/**
 * A change-data-capture key "mysql_cdc:binlog file:position".
 */
final class CdcPosition {
    private CdcPosition() {
    }

    /**
     * The key's ':'-separated parts, padded with "" to at least three: [1] is the binlog file
     * and [2] the position.
     */
    static String[] parse(String key) {
        String[] parts = key.split(":", -1);
        if (parts.length >= 3) {
            return parts;
        }
        String[] padded = {"", "", ""};
        System.arraycopy(parts, 0, padded, 0, parts.length);
        return padded;
    }
}
