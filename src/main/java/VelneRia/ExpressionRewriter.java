package VelneRia;

/**
 * Rewrites an expression node of a query for a target dialect.
 */
interface ExpressionRewriter {
    boolean matches(SqlExpression expr);

    SqlExpression rewrite(SqlExpression expr) throws Exception;
}
