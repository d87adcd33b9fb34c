/*
 * Pairs a script's parsed statements with the parameter values they use, looked up by name.
 */
package VelneRia;

import java.util.List;
import java.util.Map;

/**
 * A script's statements and its parameter values by name.
 */
public class QueryForm
{
    private final List<SqlStatement> statements;
    private final Map<String, Object> parameters;

    /**
     * Both arguments are kept as the given references, so later changes by the caller show through
     * the getters.
     */
    public QueryForm(List<SqlStatement> statements, Map<String, Object> parameters)
    {
        this.statements = statements;
        this.parameters = parameters;
    }

    public List<SqlStatement> getStatements()
    {
        return statements;
    }

    public Map<String, Object> getParameters()
    {
        return parameters;
    }
}
