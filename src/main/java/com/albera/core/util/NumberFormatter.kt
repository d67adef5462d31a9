/*
 * Formats numeric strings for display. Most functions return their input unchanged unless it is an
 * optional sign, digits and an optional point with digits, and they work on the parts on either
 * side of the point. formatDisplayNumber is the main path: it normalizes zeros through
 * DecimalStrings, then picks 2 or 6 decimals for formatGrouped. formatGrouped rounds with
 * roundDecimal and groups thousands by reversing the integer part, inserting commas and letting
 * stripGroupingComma remove a leading comma. Other helpers truncate, abbreviate with K/M/B/T, or
 * collapse long runs of fraction zeros.
 */
package com.albera.core.util

import android.text.TextUtils
import java.math.BigDecimal
import java.util.regex.Pattern

object NumberFormatter {
    /**
     * True when the integer part has more than one character or is a positive digit: "12.5" is
     * true by its length, and "0.75" is false because 0 is not above zero.
     */
    private fun hasNonZeroInteger(str: String): Boolean {
        return if (!Pattern.matches("[-+]?[0-9]+\\.?[0-9]*", str)) false
        else {
            var num = str
            if (num.contains(".")) {
                num = num.split(".")[0]
            }
            if (num.length > 1) true
            else if (num.toInt() > 0) true
            else false
        }
    }

    /**
     * Looks only at the integer part and is true when it parses to zero or less, so "0.0004" and
     * "-3.5" are true and "2.1" is false.
     */
    private fun isNonPositiveValue(str: String): Boolean {
        return if (TextUtils.isEmpty(str)) false
        else if (!Pattern.matches("[-+]?[0-9]+\\.?[0-9]*", str)) false
        else {
            val str1 = if (str.contains(",")) str.replace(",", "") else str
            val str2 = str1.split(".")[0]
            val num = java.lang.Double.parseDouble(str2)
            if (num > 0.0) false else true
        }
    }

    /**
     * Takes the largest significant fraction length among entries that match and contain a point,
     * so "0.0120" counts 3; an empty list gives 0.
     */
    fun maxDecimalPlaces(list: List<String>): Int {
        val size = list.size - 1
        var decimalCount = 0
        if (size >= 0) {
            var index = 0
            do {
                val i = index + 1
                if (Pattern.matches("[-+]?[0-9]+\\.?[0-9]*", list[index]) && list[index].contains(".")) {
                    val strSplit = list[index].split(".")
                    decimalCount = decimalCount.coerceAtLeast(countSignificantDigits(strSplit[1]))
                }
                index = i
            } while (i <= size)
        }
        return decimalCount
    }

    /**
     * Counts every character from the first non-'0' to the end, later zeros included: "00450"
     * gives 3, and an empty or all-zero string gives 0.
     */
    fun countSignificantDigits(str: String): Int {
        val length = str.length - 1
        var index = 0
        var leadingZero = true
        var leadingCount = 0
        if (length >= 0) {
            do {
                val i = index + 1
                if (str[index] == '0' && leadingZero) {
                    // skip leading zeros
                } else {
                    leadingCount++
                    leadingZero = false
                }
                index = i
            } while (i <= length)
        }
        return leadingCount
    }

    /**
     * Only values whose integer part is zero or less go on, with decimals set to the significant
     * fraction digits: "0.000000001234" has 4 and becomes "0.0...01234".
     */
    fun formatSmallNumber(str: String): String {
        return if (!str.contains(".")) str
        else if (!isNonPositiveValue(str)) str
        else {
            val length = countSignificantDigits(str.split(".")[1])
            formatTinyDecimal(str, length)
        }
    }

    fun formatTinyDecimal(number: String, decimals: Int): String {
        return if (!Pattern.matches("[-+]?[0-9]+\\.?[0-9]*", number)) number
        else if (!number.contains(".")) number
        else if (!isNonPositiveValue(number)) number
        else {
            var list: List<String> = ArrayList()
            val tail: Any = try {
                list = number.split(".")
                val zeros = countLeadingZeros(list[1])
                // This return leaves formatTinyDecimal itself, so fractions with at most 7 leading
                // zeros, such as "0.00001", come back unchanged.
                if (zeros <= 7) return number
                var length = countSignificantDigits(list[1])
                // The kept digits are the last decimals of the fraction, and any excess of
                // decimals over the significant count becomes zeros in front: for "000000001234",
                // decimals 4 keeps "1234" and decimals 6 gives "00" then "1234".
                length = if (decimals > length) decimals - length else 0

                var padding = ""
                for (index in 1..length) padding += "0"
                ".0...0" + padding + list[1].substring(list[1].length - decimals + length, list[1].length)
            } catch (_: Exception) {
            }
            list[0] + tail
        }
    }

    /**
     * Counts the zeros before the first other character: "000120" gives 3.
     */
    fun countLeadingZeros(str: String): Int {
        val length = str.length - 1
        var index = 0
        var leadingZero = true
        var leadingZeros = 0
        if (length >= 0) {
            do {
                val i = index + 1
                if (leadingZero && str[index] == '0') leadingZeros += 1
                if (str[index] != '0') leadingZero = false
                index = i
            } while (i <= length)
        }
        return leadingZeros
    }

    /**
     * Cuts the fraction without rounding, so ("3.14159", 2) gives "3.14"; with padZeros, ("3.1",
     * 3) gives "3.100" and ("5", 2) gives "5.00".
     */
    fun limitDecimals(number: String, decimals: Int, padZeros: Boolean = false): String {
        return if (!Pattern.matches("[-+]?[0-9]+\\.?[0-9]*", number)) number
        else {
            when {
                number.contains(".") -> {
                    val list = number.split(".")
                    val intPart = list[0]
                    val decimalPart = list[1]

                    if (decimalPart.length > decimals) {
                        val limitedDecimals = decimalPart.substring(0, decimals)
                        "$intPart.$limitedDecimals"
                    } else if (padZeros) {
                        var padding = ""
                        for (index in 1..decimals) {
                            padding += "0"
                        }
                        val limitedDecimals = (decimalPart + padding).substring(0, decimals)
                        "$intPart.$limitedDecimals"
                    } else {
                        number
                    }
                }
                padZeros -> {
                    var padding = ""
                    for (index in 1..decimals) {
                        padding += "0"
                    }
                    "$number.$padding"
                }
                else -> number
            }
        }
    }

    /**
     * Rounds a string of fractional digits half up at position decimals. ("12365", 3) gives "124"
     * and ("12345", 3) gives "123". A decimals value below 1 gives "". A carry past the first digit
     * adds one leading digit: ("9996", 3) gives "1000".
     */
    fun roundDecimal(percentPart: String, decimals: Int): String {
        return when {
            decimals < 1 -> {
                ""
            }
            // A fraction no longer than decimals is returned without padding: ("12", 3) gives
            // "12".
            percentPart.length <= decimals -> {
                percentPart
            }
            else -> {
                val nextDecimal = percentPart[decimals].digitToInt()
                val currentDecimal = percentPart[decimals - 1].digitToInt()
                if (nextDecimal > 4) {
                    // Round up, carrying into earlier digits.
                    val truncated = percentPart.substring(0, decimals - 1)
                    // padStart restores the zeros BigInteger drops: ("0096", 3) adds 1 to 9 and
                    // pads "10" to "010". Only a carry past the first digit makes the result
                    // longer than decimals, and callers test for that.
                    java.math.BigInteger(truncated + currentDecimal).add(java.math.BigInteger.ONE)
                        .toString().padStart(decimals, '0')
                } else {
                    percentPart.substring(0, decimals)
                }
            }
        }
    }

    fun abbreviateNumber(number: String): String {
        return if (number.isEmpty()) ""
        else if (!Pattern.matches("[-+]?[0-9]+\\.?[0-9]*", number)) number
        else {
            // digitCount is the integer part's length as written, and each branch divides by the
            // matching power of 1000 to 2 decimals rounded down: "1234567" gives "1.23M" and
            // "1500" gives "1.50K".
            val digitCount = if (number.contains(".")) number.indexOf(".") else number.length
            val decimal = java.math.BigDecimal(number)
            when {
                digitCount > 12 -> {
                    decimal.divide(java.math.BigDecimal(1000_000_000_000), 2, BigDecimal.ROUND_DOWN).toPlainString() + "T"
                }
                digitCount > 9 -> {
                    decimal.divide(java.math.BigDecimal(1000_000_000), 2, BigDecimal.ROUND_DOWN).toPlainString() + "B"
                }
                digitCount > 6 -> {
                    decimal.divide(java.math.BigDecimal(1000_000), 2, BigDecimal.ROUND_DOWN).toPlainString() + "M"
                }
                digitCount > 3 -> {
                    decimal.divide(java.math.BigDecimal(1000), 2, BigDecimal.ROUND_DOWN).toPlainString() + "K"
                }
                else -> number
            }
        }
    }

    fun addThousandsSeparator(number: String): String {
        return if (!Pattern.matches("[-+]?[0-9]+\\.?[0-9]*", number)) number
        else if (number.contains(".")) {
            if (number.indexOf(".") < 4) number
            else {
                val list = number.split(".")
                val integerPart = list[0].reversed()
                // Reversing lets the regex group from the right: "123456" becomes "654,321," and
                // reverses to ",123,456", and stripGroupingComma removes the leading comma; a sign
                // gives "-,123,456", which becomes "-123,456".
                val integerWithSeparator = integerPart.replace("(.{3})".toRegex(), "$1,")
                DecimalStrings.stripGroupingComma(integerWithSeparator.reversed()) + "." + list[1]
            }
        } else if (number.length < 4) number
        else {
            val integerPart = number.reversed()
            val integerWithSeparator = integerPart.replace("(.{3})".toRegex(), "$1,")
            DecimalStrings.stripGroupingComma(integerWithSeparator.reversed())
        }
    }

    fun formatGrouped(number: String, decimals: Int): String {
        val result: String
        result = if (!Pattern.matches("[-+]?[0-9]+\\.?[0-9]*", number)) number
        else if (number.contains(".")) {
            val split = number.split(".")
            val str = split[0]
            val str1 = split[1]
            // A point with nothing after it returns only the integer part, ungrouped.
            if (str1.isEmpty()) str
            else if (str.startsWith("0")) {
                var trailingZeros = ""
                // Above 2 decimals the prefix holds decimals-1 zeros, and a fraction that starts
                // with decimals zeros shows the smallest step: with 6, "0.0000004" gives
                // "＜0.000001".
                if (decimals > 2 && 1 < decimals) {
                    for (index in 1..<decimals) {
                        trailingZeros += "0"
                    }
                }
                if (str1.startsWith(trailingZeros + "0")) "＜0.$trailingZeros" + 1
                else {
                    val fraction = roundDecimal(str1, decimals)
                    // A longer result means the carry reached the units: with 6, "0.9999996"
                    // rounds to "1000000" and gives "1.000000", while "0.0001234" gives
                    // "0.000123".
                    if (decimals > 0 && fraction.length > decimals) "1.${fraction.substring(1)}" else "0.$fraction"
                }
            } else {
                val strRounded =
                    if (str1.length > decimals) roundDecimal(str1, decimals)
                    else str1
                val carry = decimals > 0 && strRounded.length > decimals
                // A carry moves the integer away from zero: "1999.996" with 2 rounds "996" to
                // "100", so the result is "2,000.00"; a short fraction such as "12.5" stays
                // unpadded.
                val intRounded =
                    if (!carry) str
                    else if (str.startsWith("-")) BigDecimal(str).subtract(BigDecimal.ONE).toPlainString()
                    else BigDecimal(str).add(BigDecimal.ONE).toPlainString()
                val integerPart = intRounded.reversed()
                val integerWithSeparator = integerPart.replace("(.{3})".toRegex(), "$1,")
                DecimalStrings.stripGroupingComma(integerWithSeparator.reversed()) + "." +
                    (if (carry) strRounded.substring(1) else strRounded)
            }
        } else if (number.length < 4) number
        else {
            val integerPart = number.reversed()
            val integerWithSeparator = integerPart.replace("(.{3})".toRegex(), "$1,")
            DecimalStrings.stripGroupingComma(integerWithSeparator.reversed())
        }
        return result
    }

    fun formatDisplayNumber(number: String): String {
        return if (!Pattern.matches("[-+]?[0-9]+\\.?[0-9]*", number)) number
        else {
            // Only this exact string is swapped, and it comes out as "＜0.000001" instead of zero.
            val value =
                if (number == "0.00000000") "0.000000001"
                else number
            val noLeadingZeros = DecimalStrings.stripLeadingZeros(value)
            val noTrailingZeros = DecimalStrings.trimTrailingZeros(noLeadingZeros)

            // A nonzero integer part gets 2 decimals and anything else gets 6: "0001234.5000"
            // normalizes to "1234.5" and then gives "1,234.5".
            if (hasNonZeroInteger(noTrailingZeros)) formatGrouped(noTrailingZeros, 2)
            else formatGrouped(noTrailingZeros, 6)
        }
    }
}
