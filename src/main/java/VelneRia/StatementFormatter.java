/*
 * Turns a statement into SQL text, choosing the form by the statement's runtime class. Update,
 * insert or upsert, and delete models are assembled from their table, assignments and WHERE
 * condition; any other statement falls back to its stored text. Expressions are written by
 * recursing through comparison and logical nodes down to column and parameter leaves, and any
 * other node makes format throw. One shared instance without state serves every caller.
 */
package VelneRia;

/**
 * Writes a statement model as SQL text: identifiers quoted [x], empty table parts left out,
 * parameters by name, nested ANDs and ORs without parentheses. A statement made from text is
 * written as that text.
 */
public class StatementFormatter
{
    private static final StatementFormatter DEFAULT = new StatementFormatter();

    public static StatementFormatter getDefault()
    {
        return DEFAULT;
    }

    public String format(SqlStatement statement)
    {
        StringBuilder sb = new StringBuilder();
        if (statement instanceof UpdateStatement) {
            // Example: an assignment of a from parameter p with a WHERE of id equal to parameter k
            // gives UPDATE t SET [a] = p WHERE [id] = k, where t is written by qualifyName.
            sb.append("UPDATE ").append(table(statement.getTable())).append(" SET ");
            int i = 0;
            for (Property p : statement.getAssignments()) {
                if (i++ > 0) sb.append(", ");
                sb.append(ConnectionBase.quoteIdentifier(p.getName())).append(" = ").append(expression(p.getValue()));
            }
            where(sb, statement);
        } else if (statement instanceof InsertStatement || statement instanceof UpsertStatement) {
            sb.append(statement instanceof InsertStatement ? "INSERT INTO " : "UPSERT INTO ")
                .append(table(statement.getTable())).append(" (");
            StringBuilder values = new StringBuilder();
            for (Property p : statement.getAssignments()) {
                // Columns and values grow in step, so the nth column pairs with the nth value; a
                // non-empty value list shows that a pair has already been written. With no
                // assignments the result is INSERT INTO t () VALUES ().
                if (values.length() > 0) {
                    sb.append(", ");
                    values.append(", ");
                }
                sb.append(ConnectionBase.quoteIdentifier(p.getName()));
                values.append(expression(p.getValue()));
            }
            sb.append(") VALUES (").append(values).append(")");
        } else if (statement instanceof DeleteStatement) {
            sb.append("DELETE FROM ").append(table(statement.getTable()));
            where(sb, statement);
        } else {
            // A null text is appended as the four characters null.
            sb.append(statement.getText());
        }
        return sb.toString();
    }

    private void where(StringBuilder sb, SqlStatement statement)
    {
        if (statement.getWhere() != null) {
            sb.append(" WHERE ").append(expression(statement.getWhere()));
        }
    }

    private String table(TableReference table)
    {
        // The table must be non-null; a statement without one throws NullPointerException here.
        return ConnectionBase.qualifyName(table.getServer(), table.getDatabase(), table.getName());
    }

    private String expression(SqlExpression e)
    {
        if (e instanceof ComparisonExpression) {
            ComparisonExpression c = (ComparisonExpression) e;
            return expression(c.getLeft()) + " " + operator(c.getOperator()) + " " + expression(c.getRight());
        }
        if (e instanceof LogicalExpression) {
            LogicalExpression l = (LogicalExpression) e;
            // Any operator other than And is written as OR.
            return expression(l.getLeft()) + (l.getOperator() == LogicalOperator.And ? " AND " : " OR ")
                + expression(l.getRight());
        }
        if (e instanceof ColumnExpression) {
            return ConnectionBase.quoteIdentifier(e.getName());
        }
        if (e instanceof ParameterExpression) {
            return ((ParameterExpression) e).getName();
        }
        // Any other node, null included, ends here, so format throws instead of returning partial
        // SQL.
        throw new IllegalArgumentException("Unsupported expression: " + e);
    }

    private String operator(ComparisonOperator op)
    {
        switch (op) {
        case EQUAL: return "=";
        case NOT_EQUAL: return "<>";
        case BIGGER: return ">";
        case BIGGER_EQUAL: return ">=";
        case SMALLER: return "<";
        case SMALLER_EQUAL: return "<=";
        case IS_NOT: return "IS NOT";
        default: return op.name();
        }
    }
}
