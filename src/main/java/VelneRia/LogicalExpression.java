/*
 * A binary node of a WHERE tree. FilterUtils follows only And nodes when it looks for a single
 * column value, and follows both kinds when it collects all values.
 */
package VelneRia;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalExpression extends SqlExpression {
    private final SqlExpression left;
    private final LogicalOperator operator;
    private final SqlExpression right;

    public LogicalExpression(SqlExpression left, LogicalOperator operator, SqlExpression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public SqlExpression getLeft() {
        return left;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public SqlExpression getRight() {
        return right;
    }
}
