/*
 * SQL SMALLDATETIMEFROMPARTS function with exactly five arguments: year, month, day, hour and
 * minute. Each argument is converted to an int through the shared converter, and a failed
 * conversion becomes an error naming that field. The five values are then range-checked one by
 * one. The first failure throws, and the result is a DateTimeValue with seconds set to zero.
 */
package VelneRia;

import java.sql.Types;

/**
 * Returns a datetime constructed from the values passed in. Throws an error
 * if any of the values is out of range.
 */
public class SmallDateTimeFromPartsFunction extends BaseFunctionDef {
 
  public SmallDateTimeFromPartsFunction() {
    super("SMALLDATETIMEFROMPARTS", Types.TIMESTAMP, 5, 5);
  }

  @Override
  public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
    checkArguments(args);
    // These -1 values are never used: each one is either overwritten by a conversion or replaced
    // by an exception.
    int year = -1;
    int month = -1;
    int day = -1;
    int hour = -1;
    int minute = -1;
    
    try {
      year = SmallDateTimeFromPartsFunction.converter.toInt(args[0], 0);
    } catch (Exception e) {
      throw ErrorMessages.createException("Function", ErrorMessages.format("Year is not a valid value."), new Object[0]);
    }

    try {
      month = SmallDateTimeFromPartsFunction.converter.toInt(args[1], 0);
    } catch (Exception e) {
      throw ErrorMessages.createException("Function", ErrorMessages.format("Month is not a valid value."), new Object[0]);
    }

    try {
      day = SmallDateTimeFromPartsFunction.converter.toInt(args[2], 0);
    } catch (Exception e) {
      throw ErrorMessages.createException("Function", ErrorMessages.format("Day is not a valid value."), new Object[0]);
    }

    try {
      hour = SmallDateTimeFromPartsFunction.converter.toInt(args[3], 0);
    } catch (Exception e) {
      throw ErrorMessages.createException("Function", ErrorMessages.format("Hour is not a valid value."), new Object[0]);
    }

    try {
      minute = SmallDateTimeFromPartsFunction.converter.toInt(args[4], 0);
    } catch (Exception e) {
      throw ErrorMessages.createException("Function", ErrorMessages.format("Minutes is not a valid value."), new Object[0]);
    }

    // Only the lower bound is checked for year, so any non-negative year passes this step.
    if(year < 0) {
      throw ErrorMessages.createException("Function", ErrorMessages.format("Year is not a valid value."), new Object[0]);
    }
    
    if(month < 1 || month > 12) {
      throw ErrorMessages.createException("Function", ErrorMessages.format("Month is not a valid value."), new Object[0]);
    }
    
    // The day is checked against 1 to 31 whatever the month, so for example February 31 passes
    // this check and goes on to the DateTimeValue constructor.
    if(day < 1 || day > 31) {
      throw ErrorMessages.createException("Function", ErrorMessages.format("Day is not a valid value."), new Object[0]);
    }
    
    if(hour < 0 || hour > 23) {
      throw ErrorMessages.createException("Function", ErrorMessages.format("Hour is not a valid value."), new Object[0]);
    }
    
    if(minute < 0 || minute > 59) {
      throw ErrorMessages.createException("Function", ErrorMessages.format("Minutes is not a valid value."), new Object[0]);
    }
    return new DateTimeValue(year, month, day, hour, minute, 0);
  }
}
