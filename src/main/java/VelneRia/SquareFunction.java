/*
 * Squares one argument as a double: null gives null; otherwise, e.g., 3 gives 9.0.
 */
package VelneRia;

public class SquareFunction extends BaseFunctionDef {
  public SquareFunction() {
    super("SQUARE", 8, 1, 1);
  }
  
  @Override
  public Object evaluate(EvaluationContext context, Object[] args) throws Exception
  {
    checkArguments(args);
    if (isNull(args[0])) {
      return null;
    }
    double value = ValueConverter.toDouble(args[0], 0.0D);
    return Double.valueOf(value * value);
  }
}
