/*
 * SIN returns the sine of its argument, taken in radians, as a double; a null argument gives null
 * rather than sin(0).
 */
package VelneRia;

import java.sql.Types;

public class SinFunction extends BaseFunctionDef {
	public SinFunction() {
		super("SIN", Types.DOUBLE, 1, 1);
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] args)
		throws Exception {
		checkArguments(args);
		if (isNull(args[0])) return null;
		return Math.sin(converter.toDouble(args[0], 0.0));
	}
}
