package VelneRia;

final class UtcDateRewriter implements ExpressionRewriter{
    private final static ConstantExpression format_dt = new ConstantExpression(ValueType.STRING, "yyyy-MM-dd");
    private final static FunctionCall SysUtcNow = new FunctionCall("SYSUTCDATETIME", new ExpressionList<SqlExpression>());

    @Override
    public SqlExpression rewrite(SqlExpression expr) throws Exception{
        if(!StringUtils.equalsIgnoreCase("UTC_DATE", expr.getName()))
            return expr;

        FunctionCall fc = (FunctionCall)expr;
        ExpressionList fields = new ExpressionList<>();
        fields.add(SysUtcNow);
        fields.add(format_dt);
        FunctionCall fc2;

        if(expr.hasQualifier())
        {
            fc2 = new FunctionCall("FORMAT", fc.getQualifier(), fields);
        }else{
            fc2 = new FunctionCall("FORMAT", fields);
        }

        return fc2;
    }

    @Override
    public boolean matches(SqlExpression expr){
        if(!(expr instanceof FunctionCall))
            return false;
        FunctionCall fc = (FunctionCall)expr;

        if(!StringUtils.equalsIgnoreCase("UTC_DATE", fc.getName()) || 0 != fc.getArguments().size())
            return false;
        return true;
    }
}
