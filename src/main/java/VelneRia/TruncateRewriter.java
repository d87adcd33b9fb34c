package VelneRia;

final class TruncateRewriter implements ExpressionRewriter{
    @Override
    public SqlExpression rewrite(SqlExpression expr) throws Exception{
        FunctionCall fc = (FunctionCall)expr;
        SqlExpression fc2;
        if(fc.hasQualifier())
        {
            fc2 = new FunctionCall("TRUNC", fc.getQualifier(), fc.getArguments());
        }else{
            fc2 = new FunctionCall("TRUNC", fc.getArguments());
        }

        return fc2;
    }

    @Override
    public boolean matches(SqlExpression expr){
        if(!(expr instanceof FunctionCall))
            return false;
        return StringUtils.equalsIgnoreCase("TRUNCATE", ((FunctionCall)expr).getName());
    }
}
