package VelneRia;

/**
 * A value together with its kind, as constants and evaluated nodes hand it on.
 */
public class TypedValue {
    private final ValueType type;
    private final Object value;

    public TypedValue(ValueType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public ValueType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The value as text, or dflt for a NULL or null value.
     */
    public String asString(String dflt) {
        if (type == ValueType.NULL || value == null) {
            return dflt;
        }
        return ValueConverter.toText(value, dflt);
    }
}
