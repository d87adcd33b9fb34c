/*
 * Adds time-of-day operations to DateValue: conversion back to epoch milliseconds, minute
 * arithmetic, day differences and formatting. format translates the pattern's fff and Z into
 * DateTimeFormatter form. For UTC output it first shifts the local fields through the system
 * default zone.
 */
package VelneRia;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * A date with time of day and milliseconds. Patterns use Java letters plus fff for
 * milliseconds; an unquoted Z formats the value in UTC with a literal Z.
 */
public class DateTimeValue extends DateValue {

    public DateTimeValue(Date date) {
        super(date.getTime());
    }

    public DateTimeValue(long millis) {
        super(millis);
    }

    public DateTimeValue(int year, int month, int day) {
        super(year, month, day);
    }

    public DateTimeValue(int year, int month, int day, int hour, int minute, int second) {
        super(year, month, day, hour, minute, second);
    }

    DateTimeValue(java.time.LocalDateTime value) {
        super(value);
    }

    public static DateTimeValue now() {
        return new DateTimeValue(System.currentTimeMillis());
    }

    public long getMillis() {
        // Reads the local fields in the system default zone, the same zone the millis constructors
        // use.
        return value.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public void addMinutes(int minutes) {
        value = value.plusMinutes(minutes);
    }

    /**
     * Whole days from from to this value.
     */
    public int daysBetween(DateTimeValue from, int unused) {
        // Counts complete 24-hour spans, truncated toward zero and negative when from is later;
        // 2024-01-01 12:00 to 2024-01-03 11:00 gives 1.
        return (int) ChronoUnit.DAYS.between(from.value, value);
    }

    public String format(String pattern) {
        return format(pattern, hasUnquotedZ(pattern));
    }

    /**
     * Formats the local fields, or their UTC equivalent when utc is set.
     */
    public String format(String pattern, boolean utc) {
        StringBuilder javaPattern = new StringBuilder();
        boolean quoted = false;
        // Quote characters are copied through and toggle quoted, so letters inside quotes stay
        // literal; yyyy-MM-dd'T'HH:mm:ss.fffZ becomes yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
        for (char c : pattern.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            }
            if (!quoted && c == 'f') {
                javaPattern.append('S');
            } else if (!quoted && c == 'Z') {
                javaPattern.append("'Z'");
            } else {
                javaPattern.append(c);
            }
        }
        // With utc set, the value is placed in the system zone and moved to the same instant at
        // offset zero. Otherwise the fields print as held, even when the pattern prints a literal
        // Z.
        java.time.LocalDateTime dateTime = utc
                ? value.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime() : value;
        return dateTime.format(DateTimeFormatter.ofPattern(javaPattern.toString()));
    }

    private static boolean hasUnquotedZ(String pattern) {
        boolean quoted = false;
        for (char c : pattern.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == 'Z') {
                return true;
            }
        }
        return false;
    }
}
