/*
 * Defines SPACE, which returns count spaces, where count comes from toInt with a fallback of 0.
 * Null input gives null, and a zero or negative count gives an empty string.
 */
package VelneRia;

public class SpaceFunction extends BaseFunctionDef
{
  public SpaceFunction()
  {
    super("SPACE", 12, 1, 1);
  }

  @Override
  public Object evaluate(EvaluationContext context,Object[] args) throws Exception
  {
     checkArguments(args);
     if (isNull(args[0]))
     {
        return null;
     }

     StringBuffer sb = new StringBuffer();
     int count = converter.toInt(args[0], 0);
     while (count > 0) {
       sb.append(' ');
       --count;
     }
     return sb.toString();
  }
}
