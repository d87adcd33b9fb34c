package VelneRia;

import java.util.ArrayList;

/**
 * A list of items of one type.
 */
public class TypedList<T> extends ArrayList<T>
{
}
