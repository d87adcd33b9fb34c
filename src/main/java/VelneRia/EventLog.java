package VelneRia;

/**
 * Receives the library's log lines: a verbosity level, a category and a {n} pattern.
 */
public interface EventLog {
    void log(int level, String category, String pattern, Object... arguments);
}
