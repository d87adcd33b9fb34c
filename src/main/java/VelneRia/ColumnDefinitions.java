package VelneRia;

import java.util.ArrayList;

/**
 * An ordered list of DDL column definitions.
 */
public class ColumnDefinitions<T> extends ArrayList<T>
{
}
