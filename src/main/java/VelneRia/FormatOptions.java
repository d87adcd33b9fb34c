package VelneRia;

import java.util.Locale;

/**
 * Output formatting of function results: a number or date pattern and its locale.
 */
public class FormatOptions {
    public String format;
    public Locale locale;

    public FormatOptions(String format, Locale locale) {
        this.format = format;
        this.locale = locale;
    }
}
