/*
 * SQL MAKEDATE(year, dayOfYear) function: it adds dayOfYear - 1 days to January 1 of the year and
 * returns null for input it cannot use.
 */
package VelneRia;

import java.sql.Types;

public class MakeDateFunction extends BaseFunctionDef {

	public MakeDateFunction() {
		super("MAKEDATE", Types.DATE, 2, 2);
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
		checkArguments(args);
		if (isNull(args[0]) || isNull(args[1])) {
			return null;
		}
		int year = StringUtils.toInt(args[0] + "", -1);
		int dayOfYear = StringUtils.toInt(args[1] + "", -1);
		if (dayOfYear < 1 || year < 0 || year > 9999) {
			return null;
		}
		// Two-digit years are widened: 0 to 69 becomes 2000 to 2069, and 70 to 99 becomes 1970 to
		// 1999. For example, 5 gives 2005 and 85 gives 1985.
		if (year < 70) {
			year += 2000;
		}
		if (year >= 70 && year <= 99) {
			year += 1900;
		}
		DateTimeValue maxDate = new DateTimeValue(9999, 12, 31);
		DateTimeValue result = new DateTimeValue(year, 1, 1);

		// A day count that would pass December 31, 9999 gives null.
		if (dayOfYear - 1 > maxDate.daysBetween(result, 0)) {
			return null;
		}
		result.addDays(dayOfYear - 1);
		return result;
	}
}
