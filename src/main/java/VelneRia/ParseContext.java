/*
 * Holds a statement's settings object and resolves function calls by name against one fixed table
 * of function definitions that every context shares.
 */
package VelneRia;

/**
 * The parse context of a statement: its settings and the functions its calls resolve to.
 */
public class ParseContext {
    /**
     * Static and built once, so all contexts see the same instances; a function is only found by
     * getFunction if it appears in this array.
     */
    private static final BaseFunctionDef[] FUNCTIONS = { new JsonAvgFunction(), new EomonthFunction(),
            new ExtractFunction(), new FromUnixTimeFunction(), new HashBytesFunction(), new IsNullFunction(),
            new JsonMaxFunction(), new LastMonthFunction(), new LastWeekFunction(), new Log10Function(),
            new LtrimFunction(), new MakeDateFunction(), new MinuteFunction(), new FirstDayOfMonthFunction(),
            new MonthNameFunction(), new NegateFunction(), new PatIndexFunction(), new PowerFunction(),
            new SecondFunction(), new SinFunction(), new SmallDateTimeFromPartsFunction(), new SpaceFunction(),
            new SquareFunction(), new StrFunction(), new XmlEscapeFunction() };

    private final Object settings;

    public ParseContext() {
        // A context made without settings reports null from getSettings.
        this(null);
    }

    public ParseContext(Object settings) {
        this.settings = settings;
    }

    public Object getSettings() {
        return settings;
    }

    /**
     * The function named name (case-insensitive), or null.
     */
    public BaseFunctionDef getFunction(String name) {
        // Linear scan in array order; the first definition whose name matches wins, and a null
        // name matches nothing, so null is returned.
        for (BaseFunctionDef f : FUNCTIONS) {
            if (f.getName().equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }
}
