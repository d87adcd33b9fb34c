/*
 * Averages the numeric values found in its arguments. Each argument is converted to text, and
 * ValueLists.flatten turns those texts into one list of values.
 */
package VelneRia;

import java.util.Iterator;
import java.util.Vector;

public class JsonAvgFunction
  extends BaseFunctionDef
{
  public JsonAvgFunction()
  {
    super("JSON_AVG", 8, 1, 2);
  }
  
  @Override
  public Object evaluate(EvaluationContext context, Object[] args) throws Exception
  {
    checkArguments(args);
    String[] texts = new String[args.length];
    for (int i = 0; i < args.length; i++) {
      texts[i] = ValueConverter.toText(args[i], null);
    }
    Vector<?> values = ValueLists.flatten(texts);
    double total = 0.0D;
    int count = 0;
    for (Iterator<?> iter = values.iterator(); iter.hasNext();) {
      Object value = iter.next();
      // Nulls count toward neither total nor count; e.g. '1', null and '4' give 5 over 2, which is
      // 2.5.
      if (value != null) {
        count++;
        String text = (String)value;
        try {
          total += StringUtils.toDouble(text, 0.0D);
        } catch (Exception e) {
          throw ErrorMessages.createException("Function", ErrorMessages.format("The value {0} is not a numeric.", new Object[] { text }), new Object[0]);
        }
      }
    }
    // With no non-null values the result is null, not a division by zero.
    if (count == 0) {
      return null;
    }
    return Double.valueOf(total / count);
  }
}
