/*
 * Normalizes decimal strings for display: it removes a comma that grouping leaves at the front,
 * drops or pads fraction zeros, and drops leading zeros. Each function returns "" for null input,
 * and trimTrailingZeros is padDecimals with zero decimals.
 */
package com.albera.core.util

/**
 * Plain string helpers for decimal displays (used by [NumberFormatter]).
 */
object DecimalStrings {
    @JvmStatic
    fun stripGroupingComma(s: String?): String {
        if (s == null) return ""
        val trimmed = s.trim()
        return when {
            // A leading comma comes from grouping a reversed integer whose length is a multiple of
            // three, so ",123" becomes "123" and "-,123" becomes "-123"; other input comes back
            // untrimmed.
            trimmed.startsWith(",") -> trimmed.substring(1)
            trimmed.startsWith("+,") -> "+" + trimmed.substring(2)
            trimmed.startsWith("-,") -> "-" + trimmed.substring(2)
            else -> s
        }
    }

    @JvmStatic
    fun trimTrailingZeros(s: String?): String {
        return padDecimals(s, 0)
    }

    @JvmStatic
    fun padDecimals(strNumber: String?, decimals: Int): String {
        if (strNumber == null) return ""
        // Only a fraction loses its trailing zeros: "500" stays "500".
        val strNumberRet = strNumber.trim().let { if (it.contains(".")) it.replace("(0)+$".toRegex(), "") else it }
        var trailingZeros = ""
        if (decimals > 0) {
            for (index in 1..decimals) trailingZeros += "0"
        }
        return when {
            // With zero decimals a bare point is dropped, so "3.000" becomes "3." and then "3";
            // with 2 decimals it becomes "3.00".
            strNumberRet.endsWith(".") ->
                if (trailingZeros.isEmpty()) strNumberRet.substring(0, strNumberRet.length - 1)
                else strNumberRet + trailingZeros
            strNumberRet.isEmpty() ->
                if (trailingZeros.isEmpty()) "0"
                else "0.$trailingZeros"
            strNumberRet.contains(".") -> {
                val decimalNumbers = strNumberRet.split(".")[1]
                // Fractions are padded up to decimals but never cut: ("1.5", 3) gives "1.500",
                // while ("1.2345", 2) stays as it is.
                if (decimalNumbers.length < decimals) {
                    var decimalPadding = ""
                    val remainingDecimals = decimals - decimalNumbers.length
                    if (decimals > 0 && remainingDecimals > 0) {
                        for (index in 1..remainingDecimals) decimalPadding += "0"
                    }
                    strNumberRet + decimalPadding
                } else strNumberRet
            }
            else -> strNumberRet
        }
    }

    @JvmStatic
    fun stripLeadingZeros(s: String?): String {
        if (s == null) return ""
        // Only zeros at the very start go, and a bare point gets its zero back: "000.25" gives
        // "0.25" and "000" gives "0".
        val trimmed = s.trim().replace("^(0+)".toRegex(), "")
        return when {
            trimmed.startsWith(".") -> "0$trimmed"
            trimmed.isEmpty() -> "0"
            else -> trimmed
        }
    }
}
