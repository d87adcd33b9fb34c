/*
 * Tests scalar string functions, list aggregates, text formatters, two rewriters that turn one SQL
 * function call into another, and the type and value resolution of SUM and ISNULL. Scalar
 * functions are called through evaluate with a String array, and list and text helpers through
 * apply. Failures surface as CryptoException, and the tests check its message or code. The static
 * helpers build one-column metadata contexts and expression lists, so each test states only the
 * values it checks.
 */
package VelneRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Arrays;

import org.junit.Test;

public class StringFunctionsTest {

    /**
     * Runs the function expecting a CryptoException and returns its message; a normal return fails
     * the test, and fail throws, so the final return is never reached.
     */
    private static String err(StringFunction f, String... args) {
        try {
            f.evaluate(args);
        } catch (CryptoException e) {
            return e.getMessage();
        }
        fail("no error");
        return null;
    }

    /** A context whose metadata is one column "c" of the given SQL type, precision 10 and scale 2. */
    private static EvaluationContext context(int type) {
        ColumnInfo c = new ColumnInfo();
        c.columnName = "c";
        c.type = type;
        c.precision = 10;
        c.scale = 2;
        EvaluationContext ctx = new EvaluationContext();
        ctx.setMetadata(new ColumnMeta[] { c });
        return ctx;
    }

    private static ExpressionList<SqlExpression> list(SqlExpression... items) {
        // Each call gets a fresh list, so tests never share argument lists.
        ExpressionList<SqlExpression> l = new ExpressionList<SqlExpression>();
        l.addAll(Arrays.asList(items));
        return l;
    }

    @Test
    public void acosInDoublePrecision() throws Exception {
        // Results are full double-precision text, for example acos(0) = pi/2.
        assertEquals("1.5707963267948966", new AcosFunction().evaluate(new String[] { "0" }));
        assertEquals("1.4706289056333368", new AcosFunction().evaluate(new String[] { "0.1" }));
        // An input outside the domain, such as 2, yields null rather than an error.
        assertNull(new AcosFunction().evaluate(new String[] { "2" }));
        assertEquals("You must set one parameter.", err(new AcosFunction()));
        // A non-numeric argument fails with a message that names the value.
        assertEquals("The value x is not a numeric.", err(new AcosFunction(), "x"));
    }

    @Test
    public void atan() throws Exception {
        assertEquals("0.7853981633974483", new AtanFunction().evaluate(new String[] { "1" }));
        // Two arguments fail with the same message as none: exactly one is required.
        assertEquals("You must set one parameter.", err(new AtanFunction(), "1", "2"));
    }

    @Test
    public void textReplaceTakesTheTextSecond() throws Exception {
        // The first argument is the text to find, the second the text searched and the third the
        // replacement, so each - in a-b-c becomes +.
        assertEquals("a+b+c", new TextReplaceFunction().evaluate(new String[] { "-", "a-b-c", "+" }));
        // Without a replacement, each match is removed, giving abc.
        assertEquals("abc", new TextReplaceFunction().evaluate(new String[] { "-", "a-b-c" }));
        assertEquals("You must set at least two parameters.", err(new TextReplaceFunction(), "-"));
        // The allowed count is two or three arguments; one or four fail.
        assertEquals("You can set at most three parameters.", err(new TextReplaceFunction(), "a", "b", "c", "d"));
    }

    @Test
    public void concatJoinsTwoValues() throws Exception {
        assertEquals("abcd", new ConcatFunction().evaluate(new String[] { "ab", "cd" }));
        assertEquals("Two parameters are required.", err(new ConcatFunction(), "ab"));
    }

    @Test
    public void listAggregates() throws Exception {
        // Average of 1 and 2 gives 1.5.
        assertEquals("1.5", new AverageFunction().apply(new String[] { "1", "2" }, null));
        assertEquals("1", new PlaceholderEntry().apply(new String[] { "2", null }, null));
        // Values compare as numbers, and 1.5 is the smallest.
        assertEquals("1.5", new MinFunction().apply(new String[] { "3", "1.5", "2" }, null));
        // The null entry is skipped: 1.25 + 2.5 = 3.75.
        assertEquals("3.75", new SumStringsFunction().apply(new String[] { "1.25", "2.5", null }, null));
    }

    @Test
    public void occurrenceCount() throws Exception {
        // Matches do not overlap: aaaa holds aa twice, not three times.
        assertEquals("2", new OccurrenceCountFunction().apply("aaaa", new String[] { "aa" }));
        // An empty search text counts 0.
        assertEquals("0", new OccurrenceCountFunction().apply("abc", new String[] { "" }));
        try {
            // A search text is required; an empty argument array fails.
            new OccurrenceCountFunction().apply("abc", new String[0]);
            fail();
        } catch (CryptoException e) {
            assertEquals("You must set at least one parameter.", e.getMessage());
        }
    }

    @Test
    public void formatters() throws Exception {
        // An apostrophe passes through unchanged.
        assertEquals("It's", new QuotingNormalizer().apply("It's", new String[0]));
        assertEquals("<span style=\"color: red\">x</span>", new SpanFunction().apply("x", new String[] { "color: red" }));
        // The style argument is HTML-escaped, with quote, > and < turned into entities, so it
        // cannot close the attribute or open a tag.
        assertEquals("<span style=\"a&quot;&gt;&lt;b\">x</span>", new SpanFunction().apply("x", new String[] { "a\"><b" }));
        try {
            // A missing style fails with the error code SpanFunction.
            new SpanFunction().apply("x", new String[0]);
            fail();
        } catch (CryptoException e) {
            assertEquals("SpanFunction", e.getCode());
        }
    }

    @Test
    public void truncateBecomesTrunc() throws Exception {
        ExpressionList<SqlExpression> args = list(new ConstantExpression(ValueType.NUMBER, 12.345),
                new ConstantExpression(ValueType.NUMBER, 2));
        FunctionCall call = new FunctionCall("truncate", args);
        TruncateRewriter rw = new TruncateRewriter();
        // A call named truncate matches; a call already named TRUNC, and a string constant holding
        // the word truncate, do not.
        assertTrue(rw.matches(call));
        assertFalse(rw.matches(new FunctionCall("TRUNC", args)));
        assertFalse(rw.matches(new ConstantExpression(ValueType.STRING, "truncate")));
        // The rewrite changes only the name, keeping the qualifier dbo and the same argument list
        // object.
        FunctionCall out = (FunctionCall) rw.rewrite(new FunctionCall("truncate", "dbo", args));
        assertEquals("TRUNC", out.getName());
        assertEquals("dbo", out.getQualifier());
        assertSame(args, out.getArguments());
    }

    @Test
    public void utcDateBecomesFormat() throws Exception {
        UtcDateRewriter rw = new UtcDateRewriter();
        FunctionCall call = new FunctionCall("utc_date", "dbo", list());
        // The call with no arguments matches, while an upper-case call that carries an argument is
        // rejected.
        assertTrue(rw.matches(call));
        assertFalse(rw.matches(new FunctionCall("UTC_DATE", list(new ConstantExpression(ValueType.NUMBER, 1)))));
        // The result is FORMAT(SYSUTCDATETIME(), 'yyyy-MM-dd') with the original qualifier kept.
        FunctionCall out = (FunctionCall) rw.rewrite(call);
        assertEquals("FORMAT", out.getName());
        assertEquals("dbo", out.getQualifier());
        assertEquals("SYSUTCDATETIME", out.getArgument(0).getName());
        assertEquals(0, ((FunctionCall) out.getArgument(0)).getArguments().size());
        assertEquals("yyyy-MM-dd", ((ConstantExpression) out.getArgument(1)).getValue().getValue());
        SqlExpression other = new FunctionCall("NOW", list());
        // An expression that does not match comes back as the same object.
        assertSame(other, rw.rewrite(other));
    }

    private static ColumnType sumType(int argType) throws Exception {
        // Resolves the result type of SUM(c) for a column c of the given SQL type, with precision
        // 10 and scale 2 from the context.
        return new SumAggregate(new ParseContext(), list(new ColumnExpression("c"))).resolveType(context(argType));
    }

    @Test
    public void sumWidensSmallIntegers() throws Exception {
        // TINYINT widens to INTEGER with precision 10 and display size 11; SMALLINT widens to
        // BIGINT, INTEGER sums get precision 19, and DECIMAL stays DECIMAL.
        ColumnType t = sumType(Types.TINYINT);
        assertEquals(Types.INTEGER, t.type);
        assertEquals(10, t.precision);
        assertEquals(11, t.displaySize);
        assertEquals(Types.BIGINT, sumType(Types.SMALLINT).type);
        assertEquals(19, sumType(Types.INTEGER).precision);
        assertEquals(Types.DECIMAL, sumType(Types.DECIMAL).type);
    }

    /** ISNULL(c, other) on a one-row cursor whose column c of the given type holds value. */
    private static Object isNull(int type, String value, SqlExpression other) throws Exception {
        EvaluationContext ctx = context(type);
        QueryContext row = new DefaultQueryContext();
        row.set("c", value);
        RowCursor cursor = new ListCursor(ctx, Arrays.asList(row), (ColumnMeta[]) ctx.getMetadata());
        // The cursor is moved onto its single row before evaluation reads column c.
        cursor.next();
        return new TypedIsNullCall(new ParseContext(), list(new ColumnExpression("c"), other)).evaluate(ctx, cursor);
    }

    @Test
    public void isNullConvertsToFirstArgumentType() throws Exception {
        // A null INTEGER column takes the fallback string 5 converted to the Integer 5.
        assertEquals(Integer.valueOf(5), isNull(Types.INTEGER, null, new ConstantExpression(ValueType.STRING, "5")));
        // A non-null DECIMAL keeps its own value as a BigDecimal with the scale 2 from the
        // metadata: 2.5 becomes 2.50.
        assertEquals(new BigDecimal("2.50"),
                isNull(Types.DECIMAL, "2.5", new ConstantExpression(ValueType.STRING, "5")));
        // When both values are null the result is null.
        assertNull(isNull(Types.INTEGER, null, new ConstantExpression(ValueType.NULL, null)));
    }
}
