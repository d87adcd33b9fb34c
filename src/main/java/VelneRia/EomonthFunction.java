/*
 * Evaluates EOMONTH by moving the start date forward by the month count plus one, resetting to the
 * first of that month and stepping back one day.
 */
package VelneRia;

/**
 * Returns the last day of the month that lies the given number of months after start_date.
 *
 */

public class EomonthFunction extends BaseFunctionDef{
	public EomonthFunction(){
		super("EOMONTH", 91, 1, 2);
	}

	@Override
	public Object evaluate(EvaluationContext ctx, Object[] args) throws Exception{
		checkArguments(args);
		// A null start yields null; an empty or unparseable start, or a non-integer month count,
		// raises an error, while a missing count means 0.
		if(isNull(args[0]))
			return null;
		String sdate = converter.asString(args[0], null);
		String snum = "";
		if(args.length > 1)
			snum = converter.asString(args[1], null);
		DateValue date;
		int num = 0;
		if(sdate == null || sdate.length() == 0)
			throw ErrorMessages.createException("Function", ErrorMessages.format("The value for start_date is not a valid date."));
		try{
			date = converter.toDate(sdate, new DateValue(0L));
		}catch(Exception e){
			throw ErrorMessages.createException("Function", ErrorMessages.format("The value for start_date is not a valid date."));
		}
		if(snum != null && snum.length() > 0){
			try{
				num = converter.toInt(snum, 0);
			}catch(Exception e){
				throw ErrorMessages.createException("Function", ErrorMessages.format("The value for month_to_add must be an integer."));
			}
		}
		// For a start in January with 1 month to add, this reaches March; the first of March minus
		// one day gives the last day of February.
		date.addMonths(num + 1);

		date = new DateValue(date.getYear(), date.getMonth(), 1);
		date.addDays(-1);

		return date;
	}
}
