/*
 * Defines the argument-free LAST_WEEK function, which builds a date from today's year, month and
 * day only and moves it back seven days.
 */
package VelneRia;

import java.sql.Types;

public class LastWeekFunction extends BaseFunctionDef
{

    public LastWeekFunction()
    {
        super("LAST_WEEK", Types.TIMESTAMP, 0, 0);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object args[])
        throws Exception
    {
        checkArguments(args);
        DateValue now = DateValue.now();
        DateValue result = new DateValue(now.getYear(), now.getMonth(), now.getDay());
        result.addDays(-7);
        return result;
    }
}
