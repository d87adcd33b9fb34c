package VelneRia;

/**
 * The summary a ResultReader gives after its results.
 */
public class ResultSummary {
}
