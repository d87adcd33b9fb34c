package VelneRia;

import java.util.List;

/**
 * A statement: either SQL text with its parameter values, or a parsed model (table, assigned
 * columns, WHERE condition, row source) that StatementFormatter writes as text.
 */
public class SqlStatement implements ParsedQuery
{
    private String text;
    private List<?> parameters;
    private StatementType type;
    /** A statement made from text has a parse context with default settings. */
    private ParseContext context = new ParseContext(new Settings());
    private OperationType operation;
    private TableReference table;
    private PropertyList<Property> columns = new PropertyList<Property>();
    private SqlExpression where;
    private SourceDefinition source;

    public SqlStatement(String sql, List<?> params, StatementType type)
    {
        this.text = sql;
        this.parameters = params;
        this.type = type;
    }

    protected SqlStatement(ParseContext context, OperationType operation, StatementType type)
    {
        this((String) null, null, type);
        this.context = context;
        this.operation = operation;
    }

    public StatementType getType()
    {
        return type;
    }

    /**
     * The SQL text the statement was made from; null for a statement built as a model.
     */
    public String getText()
    {
        return text;
    }

    public List<?> getParameters()
    {
        return parameters;
    }

    public void setTable(TableReference table)
    {
        this.table = table;
    }

    public TableReference getTable()
    {
        return table;
    }

    public String getTableName()
    {
        return table == null ? null : table.getName();
    }

    public void setColumns(PropertyList<Property> columns)
    {
        this.columns = columns;
    }

    public PropertyList<Property> getAssignments()
    {
        return columns;
    }

    public void setWhere(SqlExpression where)
    {
        this.where = where;
    }

    public SqlExpression getWhere()
    {
        return where;
    }

    public void setSource(SourceDefinition source)
    {
        this.source = source;
    }

    public SourceDefinition getSource()
    {
        return source;
    }

    @Override
    public ParseContext getContext()
    {
        return context;
    }

    @Override
    public OperationType getOperation()
    {
        return operation;
    }

    @Override
    public SqlStatement getStatement()
    {
        return this;
    }
}
