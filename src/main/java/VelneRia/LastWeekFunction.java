package VelneRia;

public class LastWeekFunction extends BaseFunctionDef
{

    public LastWeekFunction()
    {
        super("LAST_WEEK", 93, 0, 0);
    }

    @Override
    public Object evaluate(EvaluationContext expressionData, Object args[])
        throws Exception
    {
        checkArguments(args);
        // A new value built from year, month and day, so the value from now() stays unchanged. The
        // result is seven days earlier.
        DateValue dtDate = DateValue.now();
        DateValue result = new DateValue(dtDate.getYear(), dtDate.getMonth(), dtDate.getDay());
        result.addDays(-7);
        return result;
    }
}
