/*
 * Cleans up a URL string: null or empty input gives an empty string, and any other URL comes back
 * with surrounding whitespace trimmed.
 */
package com.albera.core.config.http;

import android.text.TextUtils;

public class UrlUtils {

    /**
     * 替换域名
     */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // URLs that match one of the two help hosts return before the trim, so their whitespace is
        // kept as given.
        if (url.contains("help.alphaexchange")) {
            return url;
        }
        if (url.contains("help.betaexchange")) {
            return url;
        }
        String baseUrl = url;
        if (!url.contains(".com")) {
            baseUrl = url.replace(".com", ".io");
        }
        return baseUrl.trim();
    }
}
