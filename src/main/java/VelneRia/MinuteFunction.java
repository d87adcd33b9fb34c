/*
 * Defines MINUTE with an integer result type, where null input gives null and any other argument
 * is converted to a date-time and its minute returned.
 */
package VelneRia;

import java.sql.Types;

public class MinuteFunction extends BaseFunctionDef
{
  public MinuteFunction()
  {
    super("MINUTE", Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(EvaluationContext context,Object[] args) throws Exception
  {
     checkArguments(args);
     if (isNull(args[0]))
     {
        return null;
     }

     return converter.toDateTime(args[0], new DateTimeParser()).getMinute();
  }
}
