package VelneRia;

/**
 * The list of values on the right side of IN.
 */
public class ValueList extends SqlExpression {
    private final SqlExpression[] values;

    public ValueList(SqlExpression... values) {
        this.values = values;
    }

    public SqlExpression[] getValues() {
        return values;
    }
}
