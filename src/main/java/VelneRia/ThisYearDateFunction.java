/*
 * Supplies the current calendar year as a range of two DATETIME values, from January 1 of this
 * year at midnight to January 1 of the next year.
 */
package VelneRia;

class ThisYearDateFunction extends BaseDateFunction
{
  public ThisYearDateFunction(EvaluationContext context)
  {
    super(context);
  }
  
  @Override
  public String getName()
  {
    return "THIS_YEAR";
  }
  
  @Override
  public TypedValue getStartValue()
  {
    DateValue today = new DateValue();
    DateValue dt = new DateValue(today.getYear(), 1, 1, 0, 0, 0);
    return new TypedValue(ValueType.DATETIME, ValueConverter.instance().toDateValue(dt));
  }
  
  @Override
  public TypedValue getEndValue()
  {
    DateValue today = new DateValue();
    // Adding a year first moves the end to the following January 1; start and end each read today
    // separately.
    today.addYears(1);
    DateValue dt = new DateValue(today.getYear(), 1, 1, 0, 0, 0);
    return new TypedValue(ValueType.DATETIME, ValueConverter.instance().toDateValue(dt));
  }
}
