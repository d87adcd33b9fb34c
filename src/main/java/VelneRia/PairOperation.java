package VelneRia;

/**
 * A test for a pair of query nodes, and a way to combine them.
 */
interface PairOperation
{

    public abstract boolean matches(QueryNode first, QueryNode second);

    public abstract QueryNode combine(QueryNode first, QueryNode second);
}
