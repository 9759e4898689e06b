/*
 * Formats epoch-millisecond times as Spanish-locale text in the default time zone, through three
 * shared SimpleDateFormat instances: full date and time, day with month abbreviation, and hour and
 * minute.
 */
package com.sellevo.giaterm.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    static Locale  locale = new Locale("es", "ES");
    static String pattern = "dd/MM/yyyy HH:mm:ss";
    static DateFormat dhf = new SimpleDateFormat(pattern, locale);

    static String datePattern = "dd MMM";
    static DateFormat dmf = new SimpleDateFormat(datePattern, locale);

    static String hourPattern = "HH:mm";
    static DateFormat   hf = new SimpleDateFormat(hourPattern, locale);

    public static String timeToDate(long time) {
        Date date = new Date(time);
        return dmf.format(date);
    }

    public static String timeToDateHour(long time) {
        Date date = new Date(time);
        return dhf.format(date);
    }

    public static String timeToHour(long time) {
        Date date = new Date(time);
        return hf.format(date);
    }

    /**
     * Returns milliseconds since the epoch, the input the formatters take; a null date throws.
     */
    public static long dateToTime(Date date) { return date.getTime(); }

}
