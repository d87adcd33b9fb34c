package VelneRia;

/**
 * The operator of a comparison.
 */
public enum ComparisonOperator {
    EQUAL, NOT_EQUAL, BIGGER, BIGGER_EQUAL, SMALLER, SMALLER_EQUAL, IS, IS_NOT, LIKE, IN
}
