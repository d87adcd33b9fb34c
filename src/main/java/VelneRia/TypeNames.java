/*
 * Maps a java.sql.Types code and its size to the type name used in generated DDL.
 */
package VelneRia;

import java.sql.Types;

/**
 * SQL Server type names for java.sql.Types codes.
 */
public class TypeNames
{
    public static String typeName(int sqlType, int length, int scale)
    {
        switch (sqlType) {
        case Types.BIT: case Types.BOOLEAN: return "BIT";
        case Types.TINYINT: return "TINYINT";
        case Types.SMALLINT: return "SMALLINT";
        case Types.INTEGER: return "INT";
        case Types.BIGINT: return "BIGINT";
        case Types.REAL: return "REAL";
        case Types.FLOAT: case Types.DOUBLE: return "FLOAT";
        // length is used as the precision, so (DECIMAL, 18, 2) gives DECIMAL(18,2); scale matters
        // only here.
        case Types.DECIMAL: case Types.NUMERIC: return "DECIMAL(" + length + "," + scale + ")";
        case Types.CHAR: return "CHAR(" + length + ")";
        case Types.NCHAR: return "NCHAR(" + length + ")";
        // A length of zero or less means no limit, e.g. (NVARCHAR, 0, 0) gives NVARCHAR(MAX).
        case Types.NVARCHAR: return length > 0 ? "NVARCHAR(" + length + ")" : "NVARCHAR(MAX)";
        case Types.DATE: return "DATE";
        case Types.TIME: return "TIME";
        // TIMESTAMP is written as DATETIME, not DATETIME2.
        case Types.TIMESTAMP: return "DATETIME";
        case Types.BINARY: return "BINARY(" + length + ")";
        case Types.VARBINARY: case Types.BLOB: return length > 0 ? "VARBINARY(" + length + ")" : "VARBINARY(MAX)";
        // Every unlisted code, VARCHAR included, becomes VARCHAR, e.g. (VARCHAR, 50, 0) gives
        // VARCHAR(50).
        default: return length > 0 ? "VARCHAR(" + length + ")" : "VARCHAR(MAX)";
        }
    }
}
