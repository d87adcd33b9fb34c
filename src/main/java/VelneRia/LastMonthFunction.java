/*
 * Returns the current day's year, month and day, moved back one month. Only those three fields are
 * copied from now, so any finer fields come from that constructor.
 */
package VelneRia;

import java.sql.Types;

public class LastMonthFunction extends BaseFunctionDef {

    public LastMonthFunction() {
        super("LAST_MONTH", Types.TIMESTAMP, 0, 0);
    }

    @Override
    public Object evaluate(final EvaluationContext context, final Object[] args) throws Exception {
        this.checkArguments(args);
        final DateValue now = DateValue.now();
        final DateValue lastMonth = new DateValue(now.getYear(), now.getMonth(), now.getDay());
        lastMonth.addMonths(-1);
        return lastMonth;
    }
}
