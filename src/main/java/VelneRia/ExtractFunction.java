/*
 * Implements EXTRACT(part, date). It returns one component of a date, picked by a case-insensitive
 * part name. The first argument must be a non-empty name, or the call throws. A null date, or a
 * string date that is empty, gives null. Any other string is parsed with ValueConverter.toDate.
 */
package VelneRia;

import java.util.Hashtable;

public class ExtractFunction extends BaseFunctionDef {

    /**
     * Maps each lower-case part name to the switch case that reads it. Names not in the table are
     * rejected before the switch.
     */
    private static Hashtable DATE_PARTS;

    static {
        ExtractFunction.DATE_PARTS = new Hashtable();
        ExtractFunction.DATE_PARTS.put("year", new Integer(0));
        ExtractFunction.DATE_PARTS.put("month", new Integer(1));
        ExtractFunction.DATE_PARTS.put("day", new Integer(2));
        ExtractFunction.DATE_PARTS.put("hour", new Integer(3));
        ExtractFunction.DATE_PARTS.put("minute", new Integer(4));
        ExtractFunction.DATE_PARTS.put("second", new Integer(5));
    }

    public ExtractFunction() {
        super("EXTRACT", 4, 2, 2);
    }

    @Override
    public Object evaluate(final EvaluationContext context, final Object[] args) throws Exception {
        this.checkArguments(args);
        if (!this.isNull(args[0]) && ValueConverter.asString(args[0], null).length() > 0) {
            // Lower-casing makes the lookup case-insensitive: "Month" becomes "month", which maps
            // to 1 and so to getMonth.
            final String datePart = ValueConverter.asString(args[0], null).toLowerCase();
            if (!this.isNull(args[1])) {
                DateValue date;
                if (args[1] instanceof DateValue) {
                    date = (DateValue) args[1];
                }
                else {
                    final String text = ValueConverter.asString(args[1], null);
                    if (StringUtils.isEmpty(text)) {
                        return null;
                    }
                    date = ValueConverter.toDate(text, null);
                }
                if (ExtractFunction.DATE_PARTS.containsKey(datePart)) {
                    switch ((Integer) ExtractFunction.DATE_PARTS.get(datePart)) {
                    case 0: {
                        return date.getYear();
                    }
                    case 1: {
                        return date.getMonth();
                    }
                    case 2: {
                        return date.getDay();
                    }
                    case 3: {
                        return date.getHour();
                    }
                    case 4: {
                        return date.getMinute();
                    }
                    case 5: {
                        return date.getSecond();
                    }
                    // Not reachable through the table, which holds only the codes 0 to 5.
                    default: {
                        throw ErrorMessages.createException("Function", ErrorMessages.format("Invalid date-part string."), new Object[0]);
                    }
                    }
                }
                else {
                    throw ErrorMessages.createException("Function", ErrorMessages.format("The parameter '{0}' is not supported!", new Object[] { datePart }), new Object[0]);
                }
            }
            return null;
        }
        else {
            throw ErrorMessages.createException("Function", ErrorMessages.format("The date part cannot be null."), new Object[0]);
        }
    }
}
