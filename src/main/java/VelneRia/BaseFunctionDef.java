/*
 * Base for SQL scalar function definitions: subclasses implement evaluate, and checkArguments lets
 * them reject a wrong argument count before they use args.
 */
package VelneRia;

/**
 * A SQL scalar function: its name, result type (java.sql.Types; -99 follows the argument) and
 * the number of arguments it accepts.
 */
public abstract class BaseFunctionDef {
    /**
     * One converter instance, shared by every definition through this static field.
     */
    protected static ValueConverter converter = ValueConverter.instance();

    private final String name;
    private final int type;
    private final int minArgs;
    private final int maxArgs;

    public BaseFunctionDef(String name, int type, int minArgs, int maxArgs) {
        this.name = name;
        this.type = type;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public abstract Object evaluate(EvaluationContext context, Object[] args) throws Exception;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isDeterministic() {
        return false;
    }

    protected void checkArguments(Object[] args) throws CryptoException {
        // Both bounds are inclusive: with minArgs 1 and maxArgs 2, one or two arguments pass and
        // three throw.
        if (args.length < minArgs || args.length > maxArgs) {
            throw ErrorMessages.createException(name, "The number of parameters specified is not valid.");
        }
    }

    protected boolean isNull(Object value) {
        return value == null;
    }

    protected Object toNumber(double value) {
        return Double.valueOf(value);
    }
}
