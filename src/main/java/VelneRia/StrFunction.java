/*
 * Implements STR. It formats a number as text within a width (10 by default), with optional
 * decimal places capped at 16, and writes asterisks when the integer part does not fit.
 */
package VelneRia;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StrFunction extends BaseFunctionDef {

	public StrFunction() {
		super("STR", 12, 1, 3);
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
		checkArguments(args);
		double number = 0.0;
		double fractionalComponent;	
		try {
			number = StrFunction.converter.toDouble(args[0], 0.0);
		} catch (Exception e) {
			throw ErrorMessages.createException("Function", ErrorMessages.format("You must provide a number to convert."), new Object[0]);
		}

		int width = 10;
		if (args.length > 1) {
			width = StrFunction.converter.toInt(args[1], 0);
			if(width < 0) {
				throw ErrorMessages.createException("Function", ErrorMessages.format("You must specify a positive number for the length."), new Object[0]);
			}
		}

		// A zero width yields null rather than an empty string.
		if (width == 0) {
			return null;
		}
		// -1 means no decimals were requested, so only the integer text is returned.
		int decimalPlaces = -1;
		if(args.length > 2) {
			decimalPlaces = StrFunction.converter.toInt(args[2], 0);
			
			if(decimalPlaces < 0) {

				throw ErrorMessages.createException("Function", ErrorMessages.format("You must provide a positive number for the decimal parameter."), new Object[0]);
			}
			if (decimalPlaces > 16) {
				decimalPlaces = 16;
			}
		}

		String value = "";
		if (number < 0) {
			value = "-";
			number = Math.abs(number);
			// The sign takes one position, so STR(-5, 3) leaves two positions for digits.
			width--;
		}
		long integerPart = toLong(Math.floor(number));
		// Rounding can carry into the integer part. For example, 2.999 with 2 places rounds its
		// fraction to 1.00, so 3 is used.
		if (decimalPlaces > 0 && roundHalfUp(decimalPlaces, number % 1.0) >= 1.0) { number = Math.floor(number) + 1; integerPart = toLong(number); }

		// integer part wider than the field: fill with asterisks
		String output = "";
		if(toText(integerPart).length() > width)
		{
			// Counting width + value.length() adds back the sign's position, so STR(-12345, 3)
			// gives three asterisks.
			for (int w = width + value.length(); w-- > 0;)
			{
				output += "*";
			}
			return output;
		}
		value += toText(integerPart);
		int remaining = width - toText(integerPart).length();
		// The result is never padded to width, so STR(3) returns 3.
		if(decimalPlaces <= 0) {
			return value;
		}
		
		if (remaining <= 1)
		{
			return value;
		}
		remaining--;

		value += ".";
		fractionalComponent = roundHalfUp(decimalPlaces, (number%1.0));
		// Decimals beyond the room left are truncated, not rounded again. STR(3.14159, 4, 3) gives
		// 3.14, while a width of 6 gives 3.142.
		int shift = Math.min(remaining, decimalPlaces);
		// adding 1 keeps leading zeros of the fraction; the leading digit is cut off
		value += toText(BigDecimal.valueOf(fractionalComponent + 1).movePointRight(shift).longValue()).substring(1);

		return value;
	}
	
	private static long toLong(double number) {
		return new Double(number).longValue();
	}
	
	private static String toText(long number) {
		return number + "";
	}
	
	/**
	 * new BigDecimal(d) uses the exact binary value, so 2.675 has a fraction of 0.67499… and
	 * STR(2.675, 10, 2) gives 2.67.
	 */
	private static double roundHalfUp(int scale, double d) {
		return new BigDecimal(d).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

}
