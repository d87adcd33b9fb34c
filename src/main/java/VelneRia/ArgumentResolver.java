package VelneRia;

/**
 * Resolves the arguments of a function call.
 *
 */

public interface ArgumentResolver{
    public ExpressionList<SqlExpression> resolveArguments(BaseFunctionDef fn, CallArguments arguments) throws Exception;
}
