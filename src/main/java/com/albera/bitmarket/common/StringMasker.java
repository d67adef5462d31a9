/*
 * Masks emails and phone numbers for display, and trims trailing zeros from decimal strings.
 */
package com.albera.bitmarket.common;

import android.text.TextUtils;

public class StringMasker {
    public static String maskEmail(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        int indexOf = str.indexOf("@");
        if (indexOf == -1) {
            return str;
        }
        return (indexOf < 3 ? str.substring(0, indexOf) : str.substring(0, 3)) + "***" + str.substring(indexOf);
    }

    /**
     * str is the country code, shown with "+" when non-empty, and str2 is the number. A number
     * shorter than 5 characters is shown unmasked. A longer one keeps its first character and last
     * four, with max(length-5, 3) stars between them. For example, ("86", "13812345678") gives
     * "+86 1******5678", and "12345" gives "1***2345".
     */
    public static String formatPhoneNumber(String str, String str2) {
        String str3 = "";
        String str4 = TextUtils.isEmpty(str) ? str3 : "+" + str;
        int length = str2.length() - 5;
        if (length < 0) {
            str3 = str4 + " " + str2;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(str4);
            sb.append(" ");
            sb.append(str2.substring(0, 1));
            for (int i = 0; i < Math.max(length, 3); i++) {
                sb.append("*");
            }
            sb.append(str2.substring(str2.length() - 4));
            str3 = sb.toString();
        }
        return str3;
    }

    public static String trimTrailingZeros(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        if (!input.contains(".")) {
            return input;
        }

        String result = input;
        // Zeros are stripped only once a "." is known to be present: "1.500" becomes "1.5" and
        // "2.000" becomes "2.0".
        while (result.endsWith("0") && result.length() > 1) {
            result = result.substring(0, result.length() - 1);
        }
        if (result.endsWith(".")) {
            result = result + "0"; // Keep one digit after the decimal point
        }
        return result;
    }
}
