/*
 * Represents a call to a named function inside an expression tree and runs it once per row. The
 * name is looked up in a parse context. Each argument expression is then evaluated against the
 * cursor's current row, left to right, and the resulting values are passed to the function's
 * evaluate.
 */
package VelneRia;

import java.util.List;

/**
 * A call of a named function, optionally schema-qualified, on a list of argument expressions.
 * Evaluating it evaluates the arguments on the current row and runs the function the parse
 * context resolves the name to.
 */
public class FunctionCall extends SqlExpression {
    /**
     * Null for calls built with the two name-and-list constructors; evaluate then looks the name
     * up in a new ParseContext.
     */
    private final ParseContext context;
    private final String name;
    private final String qualifier;
    private final ExpressionList<SqlExpression> arguments;

    public FunctionCall(String name, ExpressionList<SqlExpression> arguments) {
        this(name, null, arguments);
    }

    public FunctionCall(String name, String qualifier, ExpressionList<SqlExpression> arguments) {
        this.context = null;
        this.name = name;
        this.qualifier = qualifier;
        this.arguments = arguments;
    }

    /**
     * Copies the given list into a new ExpressionList, so later changes to the caller's list do
     * not reach this call; the qualifier is always null here.
     */
    public FunctionCall(ParseContext context, String name, List<SqlExpression> arguments) {
        this.context = context;
        this.name = name;
        this.qualifier = null;
        this.arguments = new ExpressionList<SqlExpression>();
        this.arguments.addAll(arguments);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getQualifier() {
        return qualifier;
    }

    @Override
    public boolean hasQualifier() {
        return qualifier != null;
    }

    public ExpressionList<SqlExpression> getArguments() {
        return arguments;
    }

    public SqlExpression getArgument(int index) {
        return arguments.get(index);
    }

    @Override
    public Object evaluate(EvaluationContext ctx, RowCursor cursor) throws Exception {
        // The lookup uses only the name, so the qualifier plays no part in which function runs.
        BaseFunctionDef function = (context == null ? new ParseContext() : context).getFunction(name);
        if (function == null) {
            throw ErrorMessages.createException("Function", "The function '{0}' is not supported.", name);
        }
        // All arguments are evaluated before the function is called, so an argument that throws
        // stops the call before the function is reached.
        Object[] values = new Object[arguments.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = arguments.get(i).evaluate(ctx, cursor);
        }
        return function.evaluate(ctx, values);
    }

    /**
     * The type of the first argument.
     */
    @Override
    public ColumnType resolveType(EvaluationContext ctx) throws Exception {
        return getArgument(0).resolveType(ctx);
    }
}
