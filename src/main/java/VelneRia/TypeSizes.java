package VelneRia;

import java.sql.Types;

/**
 * Precision, scale and display size of a SQL type: the JDBC defaults of the integer types.
 */
class TypeSizes {
    static int[] resolve(Object metadata, int type, String typeName, Integer size, Integer scale, boolean unused) {
        int[] sizes;
        switch (type) {
        case Types.TINYINT:
            sizes = new int[] { 3, 0, 4 };
            break;
        case Types.SMALLINT:
            sizes = new int[] { 5, 0, 6 };
            break;
        case Types.INTEGER:
            sizes = new int[] { 10, 0, 11 };
            break;
        case Types.BIGINT:
            sizes = new int[] { 19, 0, 20 };
            break;
        default:
            sizes = new int[] { 0, 0, 0 };
        }
        return sizes;
    }
}
