package VelneRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the values a WHERE tree gives a column, for pushing them down to a source.
 */
final class FilterUtils {
    private FilterUtils() {
    }

    /**
     * The right side of the first "col = x" (or "col LIKE x" when allowLike) reached through AND
     * nodes only, nearest the root first; null when there is none.
     */
    static SqlExpression findValueNode(SqlExpression root, String col, boolean allowLike) {
        List<SqlExpression> queue = new ArrayList<SqlExpression>();
        queue.add(root);
        while (!queue.isEmpty()) {
            SqlExpression node = queue.remove(0);
            if (node instanceof LogicalExpression && ((LogicalExpression) node).getOperator() == LogicalOperator.And) {
                queue.add(((LogicalExpression) node).getLeft());
                queue.add(((LogicalExpression) node).getRight());
            } else if (matches(node, col, allowLike)) {
                return ((ComparisonExpression) node).getRight();
            }
        }
        return null;
    }

    /**
     * The right sides of every "col = x" and "col LIKE x" in the tree, left to right.
     */
    static SqlExpression[] findValueNodes(SqlExpression root, String col) {
        List<SqlExpression> found = new ArrayList<SqlExpression>();
        collect(root, col, found);
        return found.toArray(new SqlExpression[0]);
    }

    /**
     * The parameter with that name, with or without its leading '@' and ignoring case; null when
     * absent.
     */
    static Parameter findParameter(ParameterCollection params, String name) {
        if (params != null) {
            for (Parameter p : params) {
                if (stripAt(name).equalsIgnoreCase(stripAt(p.getName()))) {
                    return p;
                }
            }
        }
        return null;
    }

    private static void collect(SqlExpression node, String col, List<SqlExpression> found) {
        if (node instanceof LogicalExpression) {
            collect(((LogicalExpression) node).getLeft(), col, found);
            collect(((LogicalExpression) node).getRight(), col, found);
        } else if (matches(node, col, true)) {
            found.add(((ComparisonExpression) node).getRight());
        }
    }

    private static boolean matches(SqlExpression node, String col, boolean allowLike) {
        if (!(node instanceof ComparisonExpression)) {
            return false;
        }
        ComparisonExpression c = (ComparisonExpression) node;
        return c.getLeft() instanceof ColumnExpression
                && StringUtils.equalsIgnoreCase(col, c.getLeft().getName())
                && (c.getOperator() == ComparisonOperator.EQUAL
                        || allowLike && c.getOperator() == ComparisonOperator.LIKE);
    }

    private static String stripAt(String name) {
        return name != null && name.startsWith("@") ? name.substring(1) : String.valueOf(name);
    }
}
