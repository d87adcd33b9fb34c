package VelneRia;

/**
 * Metadata of one result column.
 */
public interface ColumnMeta {
    String getName();

    String getLabel();

    /**
     * The java.sql.Types code.
     */
    int getType();

    String getProperty(String name);
}
