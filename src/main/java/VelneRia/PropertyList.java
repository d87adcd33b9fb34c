package VelneRia;

import java.util.ArrayList;

/**
 * An ordered list of statement properties.
 */
public class PropertyList<T> extends ArrayList<T>
{
}
