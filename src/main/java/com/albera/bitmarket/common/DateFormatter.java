/*
 * Formats epoch-millisecond timestamps as text in the default locale and time zone, falling back
 * to "yyyy-MM-dd HH:mm:ss" when no pattern is given.
 */
package com.albera.bitmarket.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    public static String formatTime(long timestamp, String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(timestamp));
    }

    public static String formatTimeString(String timeString, String pattern) {
        if (timeString == null || timeString.isEmpty() || timeString.equals("null")) {
            return "";
        }
        // Expects milliseconds as digits; for example, "0" with the default pattern gives the
        // epoch in the local zone. Non-numeric text throws NumberFormatException.
        return formatTime(Long.valueOf(timeString), pattern);
    }
}
