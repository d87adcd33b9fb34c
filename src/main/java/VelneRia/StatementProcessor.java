package VelneRia;

import java.util.List;
import java.util.Map;

/**
 * Walks a script's statements against a source. Each statement the subclass can process is
 * processed; a failure is kept in the error list and the walk goes on.
 */
public abstract class StatementProcessor
{
    protected final SourceDefinition context;
    protected final Map<String, Object> parameters;
    private final QueryForm queryForm;
    private final List<Exception> errors;

    public StatementProcessor(SourceDefinition source, QueryForm queryForm, List<Exception> errors)
    {
        this.context = source;
        this.queryForm = queryForm;
        this.parameters = queryForm.getParameters();
        this.errors = errors;
    }

    public void run()
    {
        for (SqlStatement statement : queryForm.getStatements()) {
            if (canProcess(statement)) {
                try {
                    process(statement);
                } catch (Exception e) {
                    errors.add(e);
                }
            }
        }
    }

    protected abstract void process(SqlStatement statement);

    protected abstract boolean canProcess(SqlStatement statement);

    protected boolean isSupported(SqlStatement statement)
    {
        return statement instanceof QueryStatement;
    }
}
