/*
 * Converts date strings between patterns with SimpleDateFormat in Locale.US, building new
 * formatters on every call. The reformat helpers parse in a chosen zone and print in the device
 * zone, the ordinal helpers add English suffixes, and parseToMillis gives epoch milliseconds. On
 * bad input each returns the value unchanged, or 0, instead of throwing.
 */
package com.garrevex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text conversions. A value that does not match its pattern is returned unchanged.
 */
public class DateUtils {

    /**
     * Reads value with inPattern and writes it with outPattern, both in the device's time zone.
     */
    public static String reformatDate(String inPattern, String value, String outPattern) {
        return reformat(inPattern, value, outPattern, TimeZone.getDefault());
    }

    /**
     * Reads value as UTC time and writes it in the device's time zone.
     */
    public static String reformatDateUtc(String inPattern, String value, String outPattern) {
        // "2024-01-05 18:30" read as UTC prints as "2024-01-05 13:30" on a device at UTC-5, when
        // both patterns are "yyyy-MM-dd HH:mm".
        return reformat(inPattern, value, outPattern, TimeZone.getTimeZone("UTC"));
    }

    private static String reformat(String inPattern, String value, String outPattern, TimeZone inZone) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.US);
            in.setTimeZone(inZone);
            return new SimpleDateFormat(outPattern, Locale.US).format(in.parse(value));
        } catch (ParseException | RuntimeException e) {
            return value;
        }
    }

    /**
     * "01/05/2024" with "MM/dd/yyyy" gives "January 5th, 2024".
     */
    public static String getOrdinalDate(String pattern, String value) {
        Date date = parse(value, pattern);
        if (date == null) return value;
        // The calendar uses the device zone, the same one the parser used, so the day of the month
        // is not shifted.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new SimpleDateFormat("MMMM", Locale.US).format(date) + " " + day + ordinalSuffix(day)
                + ", " + calendar.get(Calendar.YEAR);
    }

    /**
     * "01/05/2024" (MM/dd/yyyy) gives "5th Jan".
     */
    public static String getDayOrdinalMonth(String value) {
        Date date = parse(value, "MM/dd/yyyy");
        if (date == null) return value;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return day + ordinalSuffix(day) + " " + new SimpleDateFormat("MMM", Locale.US).format(date);
    }

    /**
     * The time in milliseconds, or 0 when value is null or does not match pattern; never throws.
     */
    public static long parseToMillis(String value, String pattern) {
        Date date = parse(value, pattern);
        // 0 is also the epoch instant itself, so callers cannot tell that instant apart from a
        // failure.
        return date != null ? date.getTime() : 0;
    }

    private static Date parse(String value, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    private static String ordinalSuffix(int day) {
        // Eleven to thirteen take "th" before the last-digit rule applies: 11th, 12th and 13th,
        // but 21st, 22nd, 23rd and 31st.
        if (day >= 11 && day <= 13) return "th";
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
