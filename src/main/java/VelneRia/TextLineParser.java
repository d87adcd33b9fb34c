package VelneRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text into lines of fields, one character at a time. Fields end at the settings'
 * delimiter (',' by default) and lines at '\n'; text between quote characters is kept whole.
 */
public class TextLineParser {
    private ParserSettings settings;
    private Token token = new Token();
    private int state;
    private boolean quoted;
    private Object layout;
    private List<String> fields = new ArrayList<String>();
    private List<String[]> lines = new ArrayList<String[]>();

    public TextLineParser() {
    }

    public void setSettings(ParserSettings settings) {
        this.settings = settings;
    }

    /** Feeds each character of text, finishes and returns the fields of each line. */
    public List<String[]> parse(String text) throws ParseException {
        for (int i = 0; i < text.length(); i++) {
            onChar(text.charAt(i));
        }
        finish();
        List<String[]> result = lines;
        lines = new ArrayList<String[]>();
        return result;
    }

    /** Ends the pending token and line. */
    public void finish() throws ParseException {
        if (state == 1 || !fields.isEmpty()) {
            endToken(token, true);
        }
        quoted = false;
    }

    /** 1 while inside a token, else 0. */
    public int getState() {
        return state;
    }

    public int getTokenLength() {
        return token.text.length();
    }

    public String getCurrentText() {
        return token.text.toString();
    }

    public Object getLayout() {
        return layout;
    }

    protected void applyLayout(LineLayoutSource source) {
        layout = source;
    }

    protected void onChar(char c) {
        if (isQuoteChar(c)) {
            quoted = !quoted;
            state = 1;
        } else if (quoted) {
            addChar(token, c);
        } else if (c == '\n') {
            endToken(token, true);
        } else if (isDelimiter(c)) {
            endToken(token, false);
            if (c != delimiter()) {
                onChar(c);
            }
        } else {
            addChar(token, c);
        }
    }

    private char delimiter() {
        return settings == null ? ',' : settings.delimiter;
    }

    protected boolean isDelimiter(char c) {
        return c == delimiter();
    }

    protected boolean isQuoteChar(char c) {
        return c == '"';
    }

    protected void addChar(Token dstToken, char c) {
        dstToken.text.append(c);
        state = 1;
    }

    protected void endToken(Token token, boolean endingLine) {
        String text = token.text.toString();
        token.text.setLength(0);
        state = 0;
        if (!endingLine || !text.isEmpty() || !fields.isEmpty()) {
            fields.add(text);
        }
        if (endingLine && !fields.isEmpty()) {
            lines.add(fields.toArray(new String[0]));
            fields.clear();
        }
    }
}
