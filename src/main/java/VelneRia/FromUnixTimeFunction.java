/*
 * Implements the SQL function FROM_UNIXTIME. It takes one or two arguments, a Unix time and an
 * optional flag saying whether that time is in seconds, and returns a DateTimeValue computed in
 * the GMT zone. Conversion errors are rethrown as a CryptoException built by ErrorMessages.
 */
package VelneRia;

import java.sql.Types;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FromUnixTimeFunction extends BaseFunctionDef {
	public FromUnixTimeFunction() {
		super("FROM_UNIXTIME", Types.TIMESTAMP, 1, 2);
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] parms) throws Exception {
		checkArguments(parms);

		// A value that cannot become a long defaults to -1, which gives one second before the
		// epoch in seconds mode.
		long unix_time = FromUnixTimeFunction.converter.toLong(parms[0], -1L);
		boolean inSeconds = true;

		if (parms.length > 1) {
			// An unconvertible flag defaults to true, so the time is still read as seconds.
			inSeconds = FromUnixTimeFunction.converter.toBoolean(parms[1], true);
		}

		if (inSeconds == true) {
			// Seconds become milliseconds; for example 86400 becomes 86400000, which is
			// 1970-01-02T00:00 GMT. Very large inputs overflow the long without any check.
			unix_time = unix_time * 1000L;
		}

		return fromUnixTime(unix_time);
	}

	private DateTimeValue fromUnixTime(long time) throws Exception {
		try {
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));
			cal.setTimeInMillis(time);
			return new DateTimeValue(cal.getTime());
		} catch (Exception e) {
			throw ErrorMessages.createException("Function", e.getMessage());
		}
	}
}
