package VelneRia;

/**
 * Tests on expression nodes.
 */
final class NodeChecks {
    private NodeChecks() {
    }

    static boolean isParameter(SqlExpression node) {
        return node instanceof ParameterExpression;
    }
}
