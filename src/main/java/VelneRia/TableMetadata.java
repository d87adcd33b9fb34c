package VelneRia;

import java.util.List;

/**
 * Tree node for one table or view: catalog, schema, name and type are fixed at construction.
 * Columns, related items and remark stay null until their setters run. The label and toString both
 * give the bare name, so the tree shows just that.
 */
class TableMetadata extends TreeItem {

    private String catalog;
    private String schema;
    private String name;
    private String type;
    private List<ColumnMeta> columns;
    private List<TableRelation> relatedItems;
    private String remark;

    public TableMetadata(final String catalog, final String schema, final String name, final String type) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    public String getName() {
        return this.name;
    }

    /**
     * TreeIconRenderer compares this to TABLE, ignoring case, to choose an icon, so it must not be
     * null for table nodes.
     */
    public String getType() {
        return this.type;
    }

    public List<ColumnMeta> getColumns() {
        return this.columns;
    }

    public void setColumns(final List<ColumnMeta> columns) {
        this.columns = columns;
    }

    public List<TableRelation> getRelatedItems() {
        return this.relatedItems;
    }

    public void setRelatedItems(final List<TableRelation> relatedItems) {
        this.relatedItems = relatedItems;
    }

    @Override
    public String getLabel() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }
}
