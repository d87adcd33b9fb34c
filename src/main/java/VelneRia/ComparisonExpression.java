/*
 * Holds the two operands and the operator of one comparison in final fields set at construction,
 * which the getters return unchanged.
 */
package VelneRia;

/**
 * A comparison of two expressions, such as "Name = 'x'" or "Id IN (1, 2)".
 */
public class ComparisonExpression extends SqlExpression {
    private final SqlExpression left;
    private final ComparisonOperator operator;
    private final SqlExpression right;

    /**
     * Stores the arguments as given, with no null checks.
     */
    public ComparisonExpression(SqlExpression left, ComparisonOperator operator, SqlExpression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public SqlExpression getLeft() {
        return left;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public SqlExpression getRight() {
        return right;
    }
}
