package VelneRia;

import java.sql.Types;

class ColumnMetaBuilder
{
    public final String catalogName;
    public final String tableName;

    private MetadataContext context;


    
    public ColumnMetaBuilder( String catalog, String table )
    {
        this.catalogName = catalog;
        this.tableName = table;
    }


    
    /**
     * Must be called before createColumnMeta, which reads context.normalizeNames and throws
     * NullPointerException while context is null.
     */
    public void setContext( MetadataContext context )
    {
        this.context = context;
    }

    
    /**
     * Every column is reported as Types.VARCHAR. With normalizeNames set, the fixed strings, name
     * and catalogName all pass through StringUtil.normalize.
     */
    public ColumnMeta createColumnMeta( int ordinal, String name )
    {
        return ( new BasicColumnMeta( ordinal, context.normalizeNames ? StringUtil.normalize( "ExampleVendor" ) : "ExampleVendor", context.normalizeNames ? StringUtil.normalize( "DynamicsGP" ) : "DynamicsGP",context.normalizeNames ? StringUtil.normalize( name ) : name,context.normalizeNames ? StringUtil.normalize( name ) : name,context.normalizeNames ? StringUtil.normalize( catalogName ) : catalogName,context.normalizeNames ? StringUtil.normalize( catalogName ) : catalogName, Types.VARCHAR, 0, 255, 0, 0, false, false, false,true, false, false, false, null,null,null ) );
    }
}
