/*
 * Maps a value through parallel key/value arrays, and converts a duration string with a d, w or m
 * suffix into a number.
 */
package com.albera.bitmarket.common;

public class ValueParser {

    /**
     * Returns the value at the first index whose key equals before. Returns "1" when nothing
     * matches or when the arrays differ in length.
     */
    public static String mapValue(String before, String[] keys, String[] values) {
        if (keys.length != values.length) {
            return "1";
        }
        String after = "1";
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(before)) {
                after = values[i];
                break;
            }
        }
        return after;
    }

    /**
     * The suffix picks the multiplier, and every occurrence of the suffix letter is removed before
     * parsing. For example, "2d" gives 2 * 24 * 60 * 60 * 180 = 31104000. Without a suffix, the
     * number is multiplied by 60 and then by 500 when factor is true, else by 250, so "3" with
     * factor false gives 45000. Non-numeric text throws NumberFormatException.
     */
    public static Long parseDuration(String str, boolean factor) {
        long parsed;
        if (str.endsWith("d")) {
            int number = Integer.parseInt(str.replaceAll("d", ""));
            parsed = number * 24 * 60 * 60 * 180;
        } else if (str.endsWith("w")) {
            int number = Integer.parseInt(str.replaceAll("w", ""));
            parsed = number * 7 * 24 * 60 * 60 * 52;

        } else if (str.endsWith("m")) {
            int number = Integer.parseInt(str.replaceAll("m", ""));
            parsed = number * 30 * 24 * 60 * 60 * 24;
        } else {
            parsed = Integer.parseInt(str) * 60 * (factor ? 500 : 250);
        }

        return parsed;

    }
}
