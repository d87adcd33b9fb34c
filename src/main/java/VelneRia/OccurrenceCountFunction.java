/*
 * Counts occurrences of the first argument in value and returns the count as text; calling with no
 * arguments throws CryptoException.
 */
package VelneRia;

public class OccurrenceCountFunction extends BaseStringFunction
{
  public OccurrenceCountFunction() {}
  
  @Override
  public String apply(String value, String[] args) throws CryptoException
  {
    if (args.length < 1) {
      throw new CryptoException(StringUtils.nameOf(this), "You must set at least one parameter.");
    }
    int count = 0;
    int pos = 0;
    String search = args[0];
    // counts non-overlapping occurrences
    while ((StringUtils.isEmpty(search) == false) && ((pos = value.indexOf(search, pos)) != -1)) {
      pos += search.length();
      count++;
    }
    return StringUtils.toText(count);
  }
}
