/*
 * Wraps a literal's type and value once in a TypedValue; evaluate returns that same object on
 * every call, without recomputing it.
 */
package VelneRia;

/**
 * A literal value of an expression.
 */
public class ConstantExpression extends SqlExpression {
    private final TypedValue value;

    public ConstantExpression(ValueType type, Object value) {
        this.value = new TypedValue(type, value);
    }

    public TypedValue getValue() {
        return value;
    }

    @Override
    public TypedValue evaluate() {
        return value;
    }
}
