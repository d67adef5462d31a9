/*
 * Checks email format with a regular expression, and phone number length by country code.
 */
package com.albera.bitmarket.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class InputValidator {
    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            // The whole string must match: 1 to 256 local-part characters, "@", a domain label
            // starting with a letter or digit, and at least one further dot-separated label.
            String rule = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
            return matchesPattern(rule, email);
        }
    }

    public static boolean isValidPhone(String countryCode, String phone) {
        // Every country needs 5 to 11 characters; code "1" needs exactly 10 and "86" exactly 11. A
        // null phone or a null country code throws NullPointerException.
        if (phone.length() < 5 || phone.length() > 11) {
            return false;
        }

        switch (countryCode) {
            case "1":
                return phone.length() == 10;
            case "86":
                return phone.length() == 11;
            default:
                return true;
        }
    }

    public static boolean matchesPattern(String pattern, String text) {
        return Pattern.matches(pattern, text);
    }
}
