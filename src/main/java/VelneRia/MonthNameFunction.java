/*
 * Returns the month name for a date argument; a null argument, or one whose text is empty, gives
 * null.
 */
package VelneRia;

import java.sql.Types;

public class MonthNameFunction
  extends BaseFunctionDef
{
  private static String[] monthNames = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
  
  public MonthNameFunction() {
    super("MONTHNAME", Types.VARCHAR, 1, 1);
  }
  
  @Override
  public Object evaluate(EvaluationContext context, Object[] args) throws Exception
  {
    if ((isNull(args[0])) || (ValueConverter.toText(args[0], null).length() <= 0)) {
      return null;
    }
    DateValue date;
    if ((args[0] instanceof DateValue)) {
      date = (DateValue)args[0];
    } else {
      date = ValueConverter.toDate(args[0], null);
    }
    // getMonth is used as 1-based: 1 gives January and 12 gives December; a value outside 1..12
    // makes the array index throw.
    return monthNames[(date.getMonth() - 1)];
  }
}
