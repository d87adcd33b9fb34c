package VelneRia;

import java.util.List;

/**
 * A function that folds its argument over the rows of a group, such as SUM. Its result type is
 * its argument's unless a subclass widens it.
 */
public abstract class AggregateFunction extends FunctionCall {
    public AggregateFunction(ParseContext context, String name, List<SqlExpression> arguments) {
        super(context, name, arguments);
    }
}
