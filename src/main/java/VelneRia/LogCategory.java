/*
 * String constants naming the categories that log lines are filed under.
 */
package VelneRia;

/**
 * Categories of log lines.
 */
public class LogCategory {
    public static final String METADATA = "Metadata";
    public static final String FUNCTIONS = "Functions";
    public static final String TRAFFIC = "Traffic";
}
