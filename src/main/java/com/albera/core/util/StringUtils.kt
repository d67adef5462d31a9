/*
 * Formats strings for display: masks emails and phone numbers, trims or formats decimal numbers,
 * splits trading pair names at the slash and renders ratios as percentages, always with '.' as the
 * decimal separator.
 */
package com.albera.core.util

import android.text.TextUtils
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

object StringUtils {

    private val decimalFormat: DecimalFormat = DecimalFormat("#0.00")

    /**
     * Forces '.' as the decimal separator so formatPercent output does not follow a locale that
     * uses a comma.
     */
    init {
        val symbols = DecimalFormatSymbols()
        symbols.decimalSeparator = '.'
        decimalFormat.decimalFormatSymbols = symbols
    }

    @JvmStatic
    fun maskEmail(email: String?): String {
        if (email.isNullOrEmpty() || !email.contains("@")) {
            return ""
        }
        if (email.contains("****")) {
            return email
        }

        val split = email.split("@")
        val prefix = split[0]
        var maskEmail = ""
        maskEmail =
            if (prefix.length >= 3) prefix.subSequence(0, 3).toString() + "****@" + split[1] else prefix[0].toString() + "****@" + split[1]

        return maskEmail
    }

    @JvmStatic
    fun formatPhone(areaCode: String?, phone: String?): String {
        if (phone.isNullOrEmpty()) {
            return ""
        }
        if (phone.contains("****")) {
            return "+$areaCode $phone"
        }
        var maskPhone = ""
        if (!areaCode.isNullOrEmpty()) {
            maskPhone = "+$areaCode"
        }

        // Four middle digits are masked and the rest split with the extra digit going to the tail:
        // 11 characters give prefix (11-4)/2 = 3, so "13812345678" becomes " 138****5678"; without
        // an area code the result starts with a space.
        val length = phone.length
        maskPhone += if (length > 4) {
            val prefix = (length - 4) / 2
            " ${phone.subSequence(0, prefix)}****${phone.subSequence(prefix + 4, phone.length)}"
        } else {
            " $phone"
        }

        return maskPhone
    }

    /**
     * 字符串保留几位小数点
     *
     * @return 格式化后的字符串
     */
    fun truncateDecimals(str: String, decimals: Int): String {
        var valueString = str
        if (TextUtils.isEmpty(valueString)) {
            return valueString
        }

        val split =
            valueString.split(Regex("\\.")).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        // Cuts without rounding and only when exactly one dot is present: ("3.14159", 2) gives
        // "3.14", while "3." is returned as is because its empty tail is dropped.
        if (split.size == 2 && split[1].length > decimals) {
            valueString = String.format("%s.%s", split[0], split[1].substring(0, decimals))
        }
        return valueString
    }

    /**
     * 字符串保留几位小数点
     *
     * @return 格式化后的字符串
     */
    fun formatEightDecimals(value: Double?): String {
        val formatStr = DecimalFormat("#0.00000000").apply {
            decimalFormatSymbols = DecimalFormatSymbols().apply { decimalSeparator = '.' }
        }.format(value)
        // For example 0.5 formats as "0.50000000" and trims to "0.5".
        return trimTrailingZeros(formatStr)
    }

    /**
     * 取交易对的前缀
     *
     * @return 格式化后的字符串
     */
    fun getLeadingSegment(symbolName: String): String {
        val split =
            symbolName.split(Regex("/")).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        return split[0]
    }

    /**
     * 取交易对的后缀
     *
     * @return 格式化后的字符串
     */
    fun getTrailingSegment(symbolName: String): String {
        val split =
            symbolName.split(Regex("/")).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        // A name without a slash returns itself, e.g. "BTC/USDT" gives "USDT" but "BTC" gives
        // "BTC".
        return if (split.size == 2) split[1] else split[0]
    }

    /**
     * 乘以100并增加2位小数
     *
     * @return 格式化后的字符串
     */
    fun formatPercent(str: String): String {
        var value = str
        try {
            if (value == "--") {
                return value
            }

            var head = ""
            // The sign is removed before formatting and put back after, e.g. "-0.05" gives
            // "-5.00%"; "--" is passed through and unparsable text gives "0.00%".
            if (value.startsWith("-") || value.startsWith("+")) {
                head = value.substring(0, 1)
                value = value.substring(1)
            }

            val valueFloat = value.toFloat() * 100
            return head + decimalFormat.format(valueFloat) + "%"
        } catch (e: NumberFormatException) {
            return "0.00%"
        }

    }

    fun trimTrailingZeros(value: String): String {
        var value = value
        if (TextUtils.isEmpty(value)) {
            return ""
        }

        if (!value.contains(".")) {
            return value
        }

        // Only strings with a dot are trimmed, so "100" is kept; "3.000" trims to "3." and then
        // becomes "3.0".
        while (value.endsWith("0") && value.length > 1) {
            value = value.substring(0, value.length - 1)
        }

        //如果结尾字符为"."号，补一位0
        if (value.endsWith(".")) {
            value += "0"
        }

        return value
    }

}
