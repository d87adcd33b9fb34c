/*
 * Runs one write statement through a fixed sequence of steps. execute first stores the provider,
 * statement and support flag in fields, so every hook can read them, and then calls validate,
 * prepare and executeRow in that order. The options passed to executeRow are built from bulkMode
 * as it stands once prepare has returned. prepareTarget sets bulkMode from useBulkMode, but
 * execute never calls prepareTarget itself. The returned result is whatever output holds, and
 * execute never creates it.
 */
package VelneRia;

/**
 * Runs one write statement through a provider: validate, prepare (target and bulk mode), then
 * execute the row. Subclasses supply each step for their statement kind.
 */
public abstract class StatementCommand
{
    protected ProviderConnection provider;
    protected SqlStatement statement;
    protected boolean checkSupport;
    protected boolean bulkMode;
    protected QueryResult output;

    public QueryResult execute(ProviderConnection provider, SqlStatement statement, boolean checkSupport)
        throws Exception
    {
        this.provider = provider;
        this.statement = statement;
        this.checkSupport = checkSupport;
        validate();
        prepare();
        int rows = executeRow(new Command(statement), new ExecutionOptions(bulkMode));
        // With no output object, the row count is dropped and execute returns null.
        if (output != null) {
            output.add(rows);
        }
        return output;
    }

    protected void validate() throws Exception
    {
    }

    protected void prepareTarget() throws Exception
    {
        bulkMode = useBulkMode();
    }

    protected boolean needsOutput()
    {
        // True as long as no step has assigned a result object yet.
        return output == null;
    }

    protected QueryResult createOutput()
    {
        return new QueryResult(0);
    }

    protected abstract void prepare() throws Exception;

    protected abstract boolean useBulkMode();

    protected abstract int executeRow(Command command, ExecutionOptions options) throws Exception;

    protected abstract boolean hasSourceQuery();

    protected abstract Schema getSourceSchema();

    protected abstract String buildUpdateSql(TypedList<FieldItem> fields) throws Exception;

    protected abstract String buildSelectSql(TypedList<FieldItem> fields) throws Exception;

    protected abstract String buildInsertSql(TypedList<FieldItem> fields, ColumnDefinition[] columns) throws Exception;
}
