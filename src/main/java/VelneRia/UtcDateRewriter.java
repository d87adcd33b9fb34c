/*
 * Rewrites a call of UTC_DATE with no arguments into FORMAT(SYSUTCDATETIME(), 'yyyy-MM-dd'),
 * keeping any qualifier.
 */
package VelneRia;

final class UtcDateRewriter implements ExpressionRewriter{
    /**
     * These two static nodes are shared by every rewritten expression, so changing one would
     * change all of them.
     */
    private final static ConstantExpression format_dt = new ConstantExpression(ValueType.STRING, "yyyy-MM-dd");
    private final static FunctionCall SysUtcNow = new FunctionCall("SYSUTCDATETIME", new ExpressionList<SqlExpression>());

    @Override
    public SqlExpression rewrite(SqlExpression expr) throws Exception{
        // rewrite checks only the name, not the argument count, and returns other expressions
        // unchanged; matches applies the full test.
        if(!StringUtils.equalsIgnoreCase("UTC_DATE", expr.getName()))
            return expr;

        FunctionCall call = (FunctionCall)expr;
        ExpressionList arguments = new ExpressionList<>();
        arguments.add(SysUtcNow);
        arguments.add(format_dt);
        FunctionCall rewritten;

        if(expr.hasQualifier())
        {
            rewritten = new FunctionCall("FORMAT", call.getQualifier(), arguments);
        }else{
            rewritten = new FunctionCall("FORMAT", arguments);
        }

        return rewritten;
    }

    @Override
    public boolean matches(SqlExpression expr){
        if(!(expr instanceof FunctionCall))
            return false;
        FunctionCall call = (FunctionCall)expr;

        // A UTC_DATE call with any arguments is left alone.
        if(!StringUtils.equalsIgnoreCase("UTC_DATE", call.getName()) || 0 != call.getArguments().size())
            return false;
        return true;
    }
}
