/*
 * Declares the factory that creates the JDBC objects for a DriverConnection: plain, prepared and
 * callable statements, database, result-set and parameter metadata, and result sets. Every method
 * can throw SQLException, so creation failures reach the caller through the usual JDBC error path.
 */
package VelneRia;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public interface StatementFactory
{
    /**
     * The int arguments are unnamed here; their order in each signature is the contract that
     * implementations and callers share.
     */
    public Statement createStatement( DriverConnection connection, int i, int j, int k ) throws SQLException;
    public PreparedStatement createPreparedStatement( String sql, DriverConnection connection, int i,int j,int k,int l ) throws SQLException;
    public CallableStatement createCallableStatement( String sql, DriverConnection connection, int i, int j, int k ) throws SQLException;
    public DatabaseMetaData createDatabaseMetaData( DriverConnection connection ) throws SQLException;
    /**
     * The fields array holds ColumnMeta entries such as those made by
     * ColumnMetaBuilder.createColumnMeta.
     */
    public ResultSetMetaData createResultSetMetaData( DriverConnection connection, ColumnMeta[] fields, ConnectionProperties connectionInfo ) throws SQLException;
    public ResultSet createResultSet( ResultContext context, DriverConnection connection ) throws SQLException;
    public ResultSet createSPResultSet( ResultContext context, DriverConnection connection ) throws SQLException;
    /**
     * This one takes a ConnectionContext rather than a DriverConnection, so it can be called
     * without a DriverConnection at hand.
     */
    public ParameterMetaData createPreparedParameterMetaData( List<ParameterMeta> paramsMeta, ConnectionContext connection ) throws SQLException;
    /**
     * Callable parameter metadata comes from a StoredProcedure, not from a list of ParameterMeta.
     */
    public ParameterMetaData createCallableParameterMetaData( StoredProcedure sp ) throws SQLException;
}
