package VelneRia;

/**
 * Field delimiter and fixed field length of a TextLineParser.
 */
public class ParserSettings {
    final char delimiter;
    private final int fieldLength;

    public ParserSettings(char delimiter, int fieldLength) {
        this.delimiter = delimiter;
        this.fieldLength = fieldLength;
    }

    public int getFieldLength() {
        return fieldLength;
    }
}
