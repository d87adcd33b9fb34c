package VelneRia;

/**
 * A node of a parsed SQL expression: a constant, column, parameter, function call or condition.
 * The defaults suit nodes without a name; only constant nodes evaluate without a row.
 */
public abstract class SqlExpression {

    public String getName() {
        return null;
    }

    public boolean hasQualifier() {
        return false;
    }

    /**
     * The value of a node that needs no row. Nodes that depend on a row throw.
     */
    public TypedValue evaluate() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no constant value.");
    }

    /**
     * The value of this node on the current row of cursor.
     */
    public Object evaluate(EvaluationContext ctx, RowCursor cursor) throws Exception {
        return evaluate().getValue();
    }

    /**
     * The column type of this node's value, derived from its constant value.
     */
    public ColumnType resolveType(EvaluationContext ctx) throws Exception {
        switch (evaluate().getType()) {
            case NUMBER:
                return new ColumnType(java.sql.Types.DOUBLE, 15, 0, 22);
            case BOOLEAN:
                return new ColumnType(java.sql.Types.BOOLEAN, 1, 0, 5);
            case DATETIME:
                return new ColumnType(java.sql.Types.TIMESTAMP, 23, 3, 23);
            default:
                return new ColumnType(java.sql.Types.VARCHAR, 2000, 0, 2000);
        }
    }
}
