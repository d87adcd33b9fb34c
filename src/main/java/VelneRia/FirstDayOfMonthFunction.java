/*
 * Defines FDMONTH: it converts the first argument to a date, with the current date as the
 * conversion fallback. An optional second argument shifts it by that many months, and the result
 * is the first of that month, so a March date with 2 gives 1 May.
 */
package VelneRia;

import java.sql.Types;

public class FirstDayOfMonthFunction extends BaseFunctionDef
{

    public FirstDayOfMonthFunction()
    {
        super("FDMONTH", Types.DATE, 1, 2);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object args[])
        throws Exception
    {
        checkArguments(args);
        DateValue date = converter.toDate(args[0], DateValue.now());
        if(args.length >= 2)
            date.addMonths(converter.toInt(args[1], 0));
        return new DateValue(date.getYear(), date.getMonth(), 1);
    }
}
