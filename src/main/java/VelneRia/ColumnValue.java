package VelneRia;

/**
 * A column name with its value as text and its type name.
 */
public class ColumnValue
{
    public String name;
    public String value;
    public String type;

    public ColumnValue(String name, String value, String type)
    {
        this.name = name;
        this.value = value;
        this.type = type;
    }
}
