/*
 * Renames TRUNCATE calls to TRUNC, keeping any qualifier and the same argument list.
 */
package VelneRia;

final class TruncateRewriter implements ExpressionRewriter{
    @Override
    public SqlExpression rewrite(SqlExpression expr) throws Exception{
        // The cast relies on matches having accepted expr first, which guarantees a FunctionCall
        // named TRUNCATE in any letter case.
        FunctionCall call = (FunctionCall)expr;
        SqlExpression rewritten;
        if(call.hasQualifier())
        {
            rewritten = new FunctionCall("TRUNC", call.getQualifier(), call.getArguments());
        }else{
            rewritten = new FunctionCall("TRUNC", call.getArguments());
        }

        return rewritten;
    }

    @Override
    public boolean matches(SqlExpression expr){
        if(!(expr instanceof FunctionCall))
            return false;
        return StringUtils.equalsIgnoreCase("TRUNCATE", ((FunctionCall)expr).getName());
    }
}
