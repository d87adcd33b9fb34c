package VelneRia;

/**
 * Raises the first argument to the power of the second as a Double. POWER(2, 10) gives 1024.0, and
 * a null in either argument gives null.
 */
public class PowerFunction extends BaseFunctionDef {

    public PowerFunction() {
        super("POWER", -99, 2, 2);
    }

    @Override
    public Object evaluate(final EvaluationContext context, final Object[] args) throws Exception {
        this.checkArguments(args);
        if (!this.isNull(args[0])) {
            if (!this.isNull(args[1])) {
                return new Double(Math.pow(ValueConverter.toDouble(args[0], 0.0), ValueConverter.toDouble(args[1], 0.0)));
            }
        }
        return null;
    }
}
