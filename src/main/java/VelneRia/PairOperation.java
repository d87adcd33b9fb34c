/*
 * Tests whether two expressions match, and merges such a pair into one expression.
 */
package VelneRia;

interface PairOperation
{

    public abstract boolean matches(SqlExpression first, SqlExpression second);

    public abstract SqlExpression combine(SqlExpression first, SqlExpression second);
}
