/*
 * Plain-string helpers for random alphanumeric text and for trimming decimal strings without
 * numeric conversion.
 */
package com.albera.core.util

import java.util.Random

object StringHelper {

    /**
     * Each character is picked uniformly from 62 letters and digits; a length of 0 or less returns
     * "".
     */
    fun randomString(length: Int): String {
        val str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val random = Random()
        val sb = StringBuffer()
        for (i in 0 until length) {
            val number = random.nextInt(62)
            sb.append(str[number])
        }
        return sb.toString()
    }

    /**
     * 截取指定精度，不进行四舍五入
     *
     * @param value  输入数据字符串
     * @param length 小数点精度长度
     */
    fun truncateDecimals(value: String?, length: Int): String {
        // 传入需要截取的小数点长度
        var value = value;
        // Null or empty input returns "0.0"; input without a dot is returned unchanged.
        if (value == null || value.isEmpty()) {
            return "0.0";
        }
        if (value.contains(".")) {
            val pos = value.indexOf(".")
            // Cuts the digits after the dot without rounding, e.g. "3.14159" with length 2 gives
            // pos 1, 5 > 2, substring(0, 4) = "3.14"; with length 0 "3." becomes "3".
            return if (length >= value.length - 1 - pos) value else {
                value = value.substring(0, pos + length + 1)
                if (value.endsWith(".")) {
                    value = value.substring(0, value.length - 1)
                }
                value
            }
        }
        return value
    }

    fun stripTrailingZeros(value: String?): String {
        var value = value;
        // Null, empty and "0" all return "0"; strings without a dot pass through unchanged, so
        // "100" keeps its zeros.
        if (value == null || value.isEmpty() || value == "0") {
            return "0"
        }
        if (value.contains(".")) {
            var len = value.length
            var off = value.length - 1
            val stop = value.indexOf(".")
            // Walks back from the end while characters are '0', never past the dot; e.g. "5.000"
            // drops three zeros to "5.", then the dot goes, giving "5".
            while (stop <= off && value[off--].toString() == "0") {
                len--
            }
            if (len < value.length) {
                value = value.substring(0, len)
                if (value.endsWith(".")) {
                    value = value.substring(0, value.length - 1)
                }
            }
        }
        return value
    }
}
