package VelneRia;

/**
 * The SQL type of a value: java.sql.Types code, precision, scale and display size.
 */
public class ColumnType {
    public int type;
    public int precision;
    public int scale;
    public int displaySize;

    public ColumnType(int type, int precision, int scale, int displaySize) {
        this.type = type;
        this.precision = precision;
        this.scale = scale;
        this.displaySize = displaySize;
    }
}
