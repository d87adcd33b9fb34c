package VelneRia;

/**
 * A column named in DDL, with its type.
 */
public class ColumnSpec<T>
{
    private final String name;
    private final T type;

    public ColumnSpec(String name, T type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public T getType()
    {
        return type;
    }
}
