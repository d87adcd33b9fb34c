package VelneRia;

import java.util.ArrayList;

/**
 * The argument list of a function call.
 */
public class ExpressionList<T> extends ArrayList<T> {
}
