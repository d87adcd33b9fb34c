package VelneRia;

import java.sql.SQLException;
import java.util.Properties;

/**
 * A database driver the library connects through.
 */
public interface DatabaseDriver
{
    boolean acceptsURL(String url) throws SQLException;

    java.sql.Connection connect(String url, Properties info) throws SQLException;
}
