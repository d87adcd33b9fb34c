package VelneRia;

/**
 * A SELECT: the table it reads and its filter clause (criteria, columns, TOP).
 */
public class QueryStatement extends SqlStatement
{
    private TableReference from;
    private FilterClause options;
    private Schema schema;

    public QueryStatement(String sql, TableReference from, FilterClause options)
    {
        super(sql, null, StatementType.SELECT);
        this.from = from;
        this.options = options;
        setTable(from);
    }

    /**
     * A SELECT built as a model (no text), with the parse context whose settings its readers use.
     */
    public QueryStatement(ParseContext context, TableReference from, FilterClause options)
    {
        super(context, null, StatementType.SELECT);
        this.from = from;
        this.options = options;
        setTable(from);
    }

    public TableReference getFrom()
    {
        return from;
    }

    public FilterClause getOptions()
    {
        return options;
    }

    /**
     * The schema of the result once QueryResolver has resolved the query, else null.
     */
    public Schema getSchema()
    {
        return schema;
    }

    public void setSchema(Schema schema)
    {
        this.schema = schema;
    }
}
