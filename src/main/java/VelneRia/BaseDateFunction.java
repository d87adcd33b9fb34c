package VelneRia;

/**
 * A named date range such as THIS_YEAR: the start is inclusive, the end exclusive.
 */
public abstract class BaseDateFunction {
    protected final EvaluationContext context;

    public BaseDateFunction(EvaluationContext context) {
        this.context = context;
    }

    public abstract String getName();

    public abstract TypedValue getStartValue();

    public abstract TypedValue getEndValue();
}
