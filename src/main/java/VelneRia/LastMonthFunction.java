package VelneRia;

public class LastMonthFunction extends BaseFunctionDef {

    public LastMonthFunction() {
        super("LAST_MONTH", 93, 0, 0);
    }

    @Override
    public Object evaluate(final EvaluationContext group, final Object[] array) throws Exception {
        this.checkArguments(array);
        final DateValue now = DateValue.now();
        // Only the year, month and day of now are passed on, so the time of day is not copied.
        final DateValue lastMonth = new DateValue(now.getYear(), now.getMonth(), now.getDay());
        lastMonth.addMonths(-1);
        return lastMonth;
    }
}
