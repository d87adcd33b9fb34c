/*
 * Checks built-in SQL functions by calling evaluate directly, mostly with a fresh
 * EvaluationContext: ev returns the result, and err returns the CryptoException message and fails
 * if none is thrown. Results are compared by value and boxed type, so an expected 3.0 requires a
 * Double and 45 an Integer. Date results are compared through toString in the form yyyy-MM-dd
 * HH:mm:ss. A few cases pass a context carrying format options or a logging application to show
 * behavior that depends on it.
 */
package VelneRia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.time.LocalDate;
import java.util.Locale;

import org.junit.Test;

public class BuiltInFunctionsTest {
    /**
     * A fixed timestamp, so the part extractors can be checked against known values such as 45
     * minutes and 30 seconds.
     */
    private static final String TS = "2024-03-15 10:45:30";

    private static Object ev(BaseFunctionDef f, Object... args) throws Exception {
        return f.evaluate(new EvaluationContext(), args);
    }

    private static String err(BaseFunctionDef f, Object... args) throws Exception {
        try {
            ev(f, args);
        } catch (CryptoException e) {
            return e.getMessage();
        }
        // fail throws, so the return null after it only satisfies the compiler.
        fail("no error");
        return null;
    }

    @Test
    public void jsonAvgSkipsNullsAndRejectsText() throws Exception {
        // The null is skipped, so the mean is (2 + 4) / 2 = 3.0, not 6 / 3.
        assertEquals(3.0, ev(new JsonAvgFunction(), "[2,null,4]"));
        assertEquals("The value a is not a numeric.", err(new JsonAvgFunction(), "[1,\"a\"]"));
    }

    @Test
    public void eomonthClampsAndChecksInput() throws Exception {
        assertEquals("2024-01-31 00:00:00", ev(new EomonthFunction(), "2024-01-15").toString());
        // Adding one month to January 31 lands on the last day of February, the 29th in the leap
        // year 2024.
        assertEquals("2024-02-29 00:00:00", ev(new EomonthFunction(), "2024-01-31", 1).toString());
        assertEquals("The value for start_date is not a valid date.", err(new EomonthFunction(), "abc"));
        assertEquals("The value for month_to_add must be an integer.", err(new EomonthFunction(), "2024-01-15", "x"));
    }

    @Test
    public void extractPartsAndRejectsOthers() throws Exception {
        // The part name is matched regardless of case.
        assertEquals(2024, ev(new ExtractFunction(), "Year", TS));
        assertEquals(45, ev(new ExtractFunction(), "minute", TS));
        assertEquals("The parameter 'week' is not supported!", err(new ExtractFunction(), "week", TS));
        assertEquals("The date part cannot be null.", err(new ExtractFunction(), null, TS));
    }

    @Test
    public void fromUnixTimeTakesSecondsUnlessFlagged() throws Exception {
        // By default the argument is read as seconds: 86400 s becomes 86,400,000 ms.
        assertEquals(86400000L, ((DateTimeValue) ev(new FromUnixTimeFunction(), 86400)).getMillis());
        // With false as second argument the value is taken as milliseconds unchanged.
        assertEquals(86400000L, ((DateTimeValue) ev(new FromUnixTimeFunction(), 86400000L, false)).getMillis());
        assertEquals("The number of parameters specified is not valid.", err(new FromUnixTimeFunction()));
    }

    @Test
    public void hashBytes() throws Exception {
        byte[] md5 = (byte[]) ev(new HashBytesFunction(), "MD5", "abc");
        // BigInteger with signum 1 reads the digest as positive, and %032x keeps leading zeros,
        // giving the usual 32-digit MD5 hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", String.format("%032x", new BigInteger(1, md5)));
        // Algorithm names are accepted in any case; SHA3-256 yields 32 bytes.
        assertEquals(32, ((byte[]) ev(new HashBytesFunction(), "sha3_256", "abc")).length);
        // An unknown algorithm returns null instead of failing.
        assertNull(ev(new HashBytesFunction(), "crc", "abc"));
        assertEquals("The parameter is not valid for function HASHBYTES. Only string or binary inputs are accepted.",
                err(new HashBytesFunction(), "MD5", 123));
    }

    @Test
    public void isNullTreatsEmptyAsNullAndFormats() throws Exception {
        // An empty string counts as null, so the replacement is returned.
        assertEquals("x", ev(new IsNullFunction(), "", "x"));
        EvaluationContext ctx = new EvaluationContext();
        ctx.setOptions(new FormatOptions("#,##0.00", Locale.US));
        // With a number format in the context, the replacement 1234.5 comes back as text formatted
        // by that pattern and locale.
        assertEquals("1,234.50", new IsNullFunction().evaluate(ctx, new Object[] { null, 1234.5 }));
        assertEquals("The number of parameters specified is not valid.", err(new IsNullFunction(), "a"));
    }

    @Test
    public void jsonMaxOverListText() throws Exception {
        // The result is a Double even though the elements are integers.
        assertEquals(5.0, ev(new JsonMaxFunction(), "[1,5,3]"));
        assertEquals("The value a is not a numeric.", err(new JsonMaxFunction(), "[1,\"a\"]"));
    }

    @Test
    public void jsonMaxOverDocumentPath() throws Exception {
        String doc = "{\"items\":[{\"p\":2},{\"p\":7},{\"q\":9}]}";
        // [x] walks every array element; the third item has no p, so the maximum is taken over 2
        // and 7.
        assertEquals(7.0, ev(new JsonMaxFunction(), new JsonCursor(doc), "$.items[x].p"));
        // A path to a missing member gives null.
        assertNull(ev(new JsonMaxFunction(), new JsonCursor(doc), "items[0].missing"));
        // Without a path the cursor's own value is used.
        assertEquals(5.0, ev(new JsonMaxFunction(), new JsonCursor("5")));
    }

    @Test
    public void jsonMaxLogsNavigationFailure() throws Exception {
        StringBuilder log = new StringBuilder();
        EvaluationContext ctx = new EvaluationContext();
        // The logger lambda records only the category and the first argument, so the expected text
        // is "Functions JSON_MAX".
        ctx.setApplication(new ApplicationContext((level, cat, pattern, args) -> log.append(cat).append(' ').append(args[0])));
        // Navigating $.b[x] on an object without b gives null and a single log entry instead of an
        // exception.
        assertNull(new JsonMaxFunction().evaluate(ctx, new Object[] { new JsonCursor("{\"a\":1}"), "$.b[x]" }));
        assertEquals("Functions JSON_MAX", log.toString());
    }

    @Test
    public void relativeDates() throws Exception {
        LocalDate today;
        String lastMonth, lastWeek, monthStart, start, end;
        ThisYearDateFunction year = new ThisYearDateFunction(new EvaluationContext());
        do { // read again when the date changes meanwhile, e.g. at midnight
            today = LocalDate.now();
            lastMonth = ev(new LastMonthFunction()).toString();
            lastWeek = ev(new LastWeekFunction()).toString();
            monthStart = ev(new FirstDayOfMonthFunction(), (Object) null).toString();
            start = year.getStartValue().asString(null);
            end = year.getEndValue().asString(null);
        } while (!today.equals(LocalDate.now()));
        assertEquals(today.minusMonths(1) + " 00:00:00", lastMonth);
        assertEquals(today.minusDays(7) + " 00:00:00", lastWeek);
        assertEquals(today.withDayOfMonth(1) + " 00:00:00", monthStart);
        assertEquals("The number of parameters specified is not valid.", err(new LastWeekFunction(), 1));
        assertEquals("THIS_YEAR", year.getName());
        assertEquals(ValueType.DATETIME, year.getStartValue().getType());
        assertEquals(today.getYear() + "-01-01 00:00:00", start);
        // The year range runs from January 1 of this year to January 1 of the next.
        assertEquals((today.getYear() + 1) + "-01-01 00:00:00", end);
    }

    @Test
    public void dateParts() throws Exception {
        // Day 32 of 2020 is February 1.
        assertEquals("2020-02-01 00:00:00", ev(new MakeDateFunction(), 2020, 32).toString());
        // The two-digit year 85 is read as 1985.
        assertEquals("1985-01-01 00:00:00", ev(new MakeDateFunction(), 85, 1).toString());
        // 9999 is not a leap year, so day 366 does not exist and the result is null.
        assertNull(ev(new MakeDateFunction(), 9999, 366));
        assertEquals(45, ev(new MinuteFunction(), TS));
        assertEquals(30, ev(new SecondFunction(), TS));
        // The second argument moves two months on from March, giving May 1.
        assertEquals("2024-05-01 00:00:00", ev(new FirstDayOfMonthFunction(), "2024-03-15", 2).toString());
        assertEquals("March", ev(new MonthNameFunction(), "2024-03-15"));
        assertEquals("The data format of the value 'nope' is invalid for type 'DATETIME'.",
                err(new MinuteFunction(), "nope"));
    }

    @Test
    public void smallDateTimeFromParts() throws Exception {
        // The result has its seconds set to zero.
        assertEquals("2024-03-15 10:45:00", ev(new SmallDateTimeFromPartsFunction(), 2024, 3, 15, 10, 45).toString());
        assertEquals("Month is not a valid value.", err(new SmallDateTimeFromPartsFunction(), 2024, 13, 15, 10, 45));
        // A non-numeric month gets the same message as an out-of-range one.
        assertEquals("Month is not a valid value.", err(new SmallDateTimeFromPartsFunction(), 2024, "x", 15, 10, 45));
    }

    @Test
    public void numbers() throws Exception {
        // Numeric results come back as Double.
        assertEquals(2.0, ev(new Log10Function(), 100));
        assertEquals(1024.0, ev(new PowerFunction(), 2, 10));
        assertEquals(0.0, ev(new SinFunction(), 0));
        assertEquals(9.0, ev(new SquareFunction(), -3));
        // A short is negated into an Integer and a long stays a Long, so both boxed types are
        // checked.
        assertEquals(-5, ev(new NegateFunction(), (short) 5));
        assertEquals(-5L, ev(new NegateFunction(), 5L));
        assertEquals("Invalid dataTypes for Function NEGATE.", err(new NegateFunction(), "5"));
        try {
            // A non-numeric string escapes as a NumberFormatException rather than a
            // CryptoException.
            ev(new SinFunction(), "x");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void strings() throws Exception {
        // Only leading spaces are removed.
        assertEquals("abc  ", ev(new LtrimFunction(), "  abc  "));
        assertEquals("   ", ev(new SpaceFunction(), 3));
        assertEquals("a&lt;b &amp; &quot;c&quot;", ev(new XmlEscapeFunction(), "a<b & \"c\""));
        assertEquals("The parameter is not a valid value.", err(new XmlEscapeFunction(), 5));
    }

    @Test
    public void patIndex() throws Exception {
        // The result is the 1-based start of the first match, or 0: "%ter%" matches from position
        // 3 of "interesting".
        assertEquals(3, ev(new PatIndexFunction(), "%ter%", "interesting"));
        assertEquals(1, ev(new PatIndexFunction(), "abc%", "abcdef"));
        // _ stands for exactly one character, so a_c needs one character between a and c: "abbc"
        // has two, while "xabc" matches at 2.
        assertEquals(0, ev(new PatIndexFunction(), "%a_c%", "abbc"));
        // Without % at both ends the pattern is anchored: "ter" must match the whole string,
        // "abc%" the start, and "%(c" the end.
        assertEquals(0, ev(new PatIndexFunction(), "ter", "interesting"));
        assertEquals(2, ev(new PatIndexFunction(), "%a_c%", "xabc"));
        // Characters such as . and ( are matched literally, while [0-9] is a character range and
        // [_] a literal underscore.
        assertEquals(4, ev(new PatIndexFunction(), "%.%", "abc.d"));
        assertEquals(2, ev(new PatIndexFunction(), "%(%", "a(b"));
        assertEquals(2, ev(new PatIndexFunction(), "%a%c%", "xabbc"));
        assertEquals(3, ev(new PatIndexFunction(), "%[0-9]%", "ab3"));
        assertEquals(3, ev(new PatIndexFunction(), "%[_]%", "ab_c"));
        // A null string gives null.
        assertNull(ev(new PatIndexFunction(), "%a%", null));
        assertEquals(2, ev(new PatIndexFunction(), "%(c", "a(c"));
        assertEquals("The number of parameters specified is not valid.", err(new PatIndexFunction(), "%a%"));
    }

    @Test
    public void str() throws Exception {
        // Rounded to one decimal, 123.45 becomes 123.5, with no left padding up to the length of
        // 8.
        assertEquals("123.5", ev(new StrFunction(), 123.45, 8, 1));
        assertEquals("-3.5", ev(new StrFunction(), -3.5, 5, 1));
        // When the integer part does not fit the length, the result is all asterisks, here 3 for a
        // length of 3.
        assertEquals("***", ev(new StrFunction(), 12345, 3));
        assertEquals("***", ev(new StrFunction(), -12345, 3));
        assertEquals("0.13", ev(new StrFunction(), 0.13, 10, 2));
        // Rounding 1.96 to one decimal carries into the integer part, giving 2.0.
        assertEquals("2.0", ev(new StrFunction(), 1.96, 10, 1));
        // Decimals are cut to fit the length: the 5 positions hold "3." and three digits of the
        // four asked for.
        assertEquals("3.141", ev(new StrFunction(), 3.14159, 5, 4));
        // A length of 0 gives null.
        assertNull(ev(new StrFunction(), 1, 0));
        assertEquals("You must provide a number to convert.", err(new StrFunction(), "x"));
        assertEquals("You must specify a positive number for the length.", err(new StrFunction(), 1, -1));
    }
}
