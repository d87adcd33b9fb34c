package VelneRia;

/**
 * The outcome of a statement: the number of rows it affected.
 */
public class QueryResult
{
    private int count;

    public QueryResult(int count)
    {
        this.count = count;
    }

    public int getCount()
    {
        return count;
    }

    public void add(int rows)
    {
        count += rows;
    }
}
