package VelneRia;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts function arguments between numbers, text, booleans and dates. Null or empty input gives
 * the default, a Number is narrowed, and text is parsed: text that does not parse throws
 * NumberFormatException (dates: the parser's CryptoException).
 */
public class ValueConverter {
    private static final ValueConverter INSTANCE = new ValueConverter();

    public static ValueConverter instance() {
        return INSTANCE;
    }

    private static boolean isBlank(Object v) {
        return v == null || (v instanceof String && ((String) v).length() == 0);
    }

    public static String toText(Object v, String dflt) {
        if (v == null) {
            return dflt;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v.toString();
    }

    /** Same as toText. */
    public static String asString(Object v, String dflt) {
        return toText(v, dflt);
    }

    public static int toInt(Object v, int dflt) {
        return isBlank(v) ? dflt : v instanceof Number ? ((Number) v).intValue() : new BigDecimal(v.toString().trim()).intValue();
    }

    public static long toLong(Object v, long dflt) {
        return isBlank(v) ? dflt : v instanceof Number ? ((Number) v).longValue() : new BigDecimal(v.toString().trim()).longValue();
    }

    public static double toDouble(Object v, double dflt) {
        return isBlank(v) ? dflt : v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim());
    }

    public static boolean toBoolean(Object v, boolean dflt) {
        if (isBlank(v)) {
            return dflt;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        String s = v.toString().trim();
        if (s.equalsIgnoreCase("true")) {
            return true;
        }
        if (s.equalsIgnoreCase("false")) {
            return false;
        }
        return toDouble(s, 0) != 0;
    }

    /**
     * A new DateValue (a copy when v is one), or dflt for null or empty input.
     */
    public static DateValue toDate(Object v, DateValue dflt) throws CryptoException {
        if (isBlank(v)) {
            return dflt;
        }
        if (v instanceof DateTimeValue) {
            return new DateTimeValue(((DateValue) v).value);
        }
        if (v instanceof DateValue) {
            return new DateValue(((DateValue) v).value);
        }
        if (v instanceof java.util.Date) {
            return new DateTimeValue((java.util.Date) v);
        }
        return new DateTimeParser().parse(v.toString(), false, false);
    }

    public static DateTimeValue toDateTime(Object v, DateTimeParser parser) throws CryptoException {
        if (isBlank(v)) {
            return null;
        }
        if (v instanceof DateValue || v instanceof java.util.Date) {
            return new DateTimeValue(toDate(v, null).value);
        }
        return parser.parse(v.toString(), false, false);
    }

    /**
     * The DATETIME storage form of a date: a DateTimeValue copy.
     */
    public static DateValue toDateValue(DateValue v) {
        return new DateTimeValue(v.value);
    }

    /**
     * Formats a number with a DecimalFormat pattern, or a date with a date pattern, for the locale.
     * Other values, and any value without a pattern, come back unchanged.
     */
    public static Object format(Object v, String fmt, Locale locale, TimeZone unused) {
        if (v == null || fmt == null) {
            return v;
        }
        if (v instanceof Number) {
            return new DecimalFormat(fmt, DecimalFormatSymbols.getInstance(locale == null ? Locale.getDefault() : locale))
                    .format(v);
        }
        if (v instanceof DateValue) {
            return new DateTimeValue(((DateValue) v).value).format(fmt, false);
        }
        return v;
    }

    /**
     * Converts v to the java.sql.Types type, with scale for decimals.
     */
    public static Object convert(Object v, int type, int scale, Object unused) throws CryptoException {
        if (v == null) {
            return null;
        }
        switch (type) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return toInt(v, 0);
        case Types.BIGINT:
            return toLong(v, 0);
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            return toDouble(v, 0);
        case Types.DECIMAL:
        case Types.NUMERIC:
            return new BigDecimal(toText(v, null).trim()).setScale(scale, RoundingMode.HALF_UP);
        case Types.BIT:
        case Types.BOOLEAN:
            return toBoolean(v, false);
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
        case Types.LONGVARCHAR:
            return toText(v, null);
        case Types.DATE:
            return toDate(v, null);
        case Types.TIMESTAMP:
            return toDateTime(v, new DateTimeParser());
        default:
            return v;
        }
    }
}
