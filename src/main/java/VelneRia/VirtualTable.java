/*
 * Base for tables whose rows a subclass produces through openCursor, sharing the evaluation
 * context and logging of the catalog query that created it.
 */
package VelneRia;

/**
 * A table computed from the catalog rather than read from a source.
 */
abstract class VirtualTable {
    protected ColumnMeta[] columns;
    protected EvaluationContext context;
    protected EventLog logger;
    protected String logSource;
    private final CatalogQuery catalog;

    /**
     * context, logger and logSource are copied from the catalog once, so reassigning those catalog
     * fields later does not reach this table.
     */
    protected VirtualTable(CatalogQuery catalog, ColumnMeta[] columns) throws Exception {
        this.catalog = catalog;
        this.columns = columns;
        this.context = catalog.context;
        this.logger = catalog.logger;
        this.logSource = catalog.logSource;
    }

    protected CatalogQuery getCatalog() {
        return catalog;
    }

    public abstract RowCursor openCursor() throws Exception;
}
