/*
 * Builds a ColumnMeta for one named column. Every column is a VARCHAR of length 255, and the
 * catalog, schema, table and column names are normalised when the MetadataContext asks for it.
 * setContext must be called before createColumnMeta.
 */
package VelneRia;

import java.sql.Types;

class ColumnMetaBuilder
{
    public final String columnName;
    public final String tableName;

    /**
     * Stays null until setContext runs; createColumnMeta reads normalizeNames from it and throws
     * NullPointerException if it is still unset.
     */
    private MetadataContext context;


    
    public ColumnMetaBuilder( String columnName, String tableName )
    {
        this.columnName = columnName;
        this.tableName = tableName;
    }


    
    public void setContext( MetadataContext context )
    {
        this.context = context;
    }

    
    /**
     * Every column is reported as Types.VARCHAR. With normalizeNames set, the fixed strings, table
     * and columnName all pass through StringUtils.normalizeName.
     */
    public ColumnMeta createColumnMeta( int ordinal, String table )
    {
        // The table names come from the table argument, not from the tableName field, so a caller
        // can reuse one builder for another table.
        return ( new ColumnInfo( ordinal, context.normalizeNames ? StringUtils.normalizeName( "ExampleVendor" ) : "ExampleVendor", context.normalizeNames ? StringUtils.normalizeName( "DynamicsGP" ) : "DynamicsGP",context.normalizeNames ? StringUtils.normalizeName( table ) : table,context.normalizeNames ? StringUtils.normalizeName( table ) : table,context.normalizeNames ? StringUtils.normalizeName( columnName ) : columnName,context.normalizeNames ? StringUtils.normalizeName( columnName ) : columnName, Types.VARCHAR, 0, 255, 0, 0, false, false, false,true, false, false, false, null,null,null ) );
    }
}
