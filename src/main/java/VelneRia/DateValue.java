/*
 * Wraps a LocalDateTime and gives it calendar accessors, in-place arithmetic, ordering and a fixed
 * text form. Epoch-millisecond inputs become local fields in the system default zone, while the
 * field constructors take their values as given.
 */
package VelneRia;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * A date and time of day held as local fields (month 1-based). The add methods change the value
 * in place; adding months clamps to the end of the month (Jan 31 + 1 month = Feb 29 in 2024).
 */
public class DateValue implements Comparable<DateValue> {
    protected LocalDateTime value;

    public DateValue() {
        this.value = LocalDateTime.now();
    }

    /**
     * The instant is shown in the system default zone, so the same millis give different fields on
     * machines set to different zones.
     */
    public DateValue(long millis) {
        this.value = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }

    public DateValue(int year, int month, int day) {
        this(year, month, day, 0, 0, 0);
    }

    public DateValue(int year, int month, int day, int hour, int minute, int second) {
        // LocalDateTime.of throws DateTimeException for out-of-range fields, for example month 13
        // or day 31 in April.
        this.value = LocalDateTime.of(year, month, day, hour, minute, second);
    }

    DateValue(LocalDateTime value) {
        this.value = value;
    }

    public static DateValue now() {
        return new DateValue();
    }

    public static DateValue fromDate(Date date) {
        return new DateValue(date.getTime());
    }

    public int getYear() {
        return value.getYear();
    }

    public int getMonth() {
        return value.getMonthValue();
    }

    public int getDay() {
        return value.getDayOfMonth();
    }

    public int getHour() {
        return value.getHour();
    }

    public int getMinute() {
        return value.getMinute();
    }

    public int getSecond() {
        return value.getSecond();
    }

    public void addDays(int days) {
        value = value.plusDays(days);
    }

    public void addMonths(int months) {
        value = value.plusMonths(months);
    }

    public void addYears(int years) {
        value = value.plusYears(years);
    }

    @Override
    public int compareTo(DateValue other) {
        // Reduces LocalDateTime's comparison to -1, 0 or 1, so callers can test the result against
        // those exact values.
        return Integer.signum(value.compareTo(other.value));
    }

    /**
     * yyyy-MM-dd HH:mm:ss, the form DateTimeParser reads back.
     */
    @Override
    public String toString() {
        // Fields are zero-padded, as in 2024-03-07 09:05:00; a year above 9999 prints with more
        // digits.
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", getYear(), getMonth(), getDay(), getHour(), getMinute(),
                getSecond());
    }
}
