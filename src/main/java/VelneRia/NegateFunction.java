/*
 * Registers NEGATE and returns the arithmetic negation of its first argument, or null when that
 * argument is null. The numeric kind is kept, except that a Short comes back as an int.
 */
package VelneRia;

import java.math.BigDecimal;

public class NegateFunction extends BaseFunctionDef {

	public NegateFunction() {
		super("NEGATE", -99, 1, 1);
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
		checkArguments(args);
		
		if (isNull(args[0])) {
			return null;
		} else if (args[0] instanceof Short) {
			// 0 minus a short is computed as an int, so the result is an Integer; for example,
			// Short 5 gives Integer -5.
			return 0 - (((Short)args[0]).shortValue());
		} else if (args[0] instanceof Integer) {
			// Integer.MIN_VALUE wraps around and is returned unchanged, and the same holds for
			// Long.MIN_VALUE below.
			return 0 - (((Integer)args[0]).intValue());
		} else if (args[0] instanceof Long) {
			return 0 - (((Long)args[0]).longValue());
		} else if (args[0] instanceof Double) {
			return 0.0 - ((Double)args[0]).doubleValue();
		} else if (args[0] instanceof Float) {
			return 0.0f - ((Float)args[0]).floatValue();
		} else if (args[0] instanceof BigDecimal) {
			return new BigDecimal("0").subtract((BigDecimal)args[0]);
		} else {
			// Any other type, such as a String, is rejected.
			throw ErrorMessages.createException("Function", ErrorMessages.format("Invalid dataTypes for Function NEGATE."), new Object[0]);
		}
	}
}
