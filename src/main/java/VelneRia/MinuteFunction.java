package VelneRia;

public class MinuteFunction extends BaseFunctionDef
{
  public MinuteFunction()
  {
    super("MINUTE", 4, 1, 1);
  }

  @Override
  public Object evaluate(EvaluationContext params,Object[] data) throws Exception
  {
     checkArguments(data);
     if (isNull(data[0]))
     {
        return null;
     }

     return converter.toDateTime(data[0], new DateTimeParser()).getMinute();
  }
}
