package VelneRia;

/**
 * A named value of a statement, such as one SET item of an UPDATE.
 */
public interface Property
{
    String getName();

    SqlExpression getValue();
}
