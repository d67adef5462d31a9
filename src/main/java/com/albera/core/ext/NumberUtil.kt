/*
 * Each method is a @JvmStatic forwarder to a util2 extension, so Java can call it as a NumberUtil
 * static. The result is whatever the util2 function returns: the three parsers forward to the
 * OrZero extensions, and the tab-text pair forwards to bold() and normal().
 */
package com.albera.core.ext

import com.albera.core.util2.bold
import com.albera.core.util2.normal
import com.albera.core.util2.toBigDecimalOrZero
import com.albera.core.util2.toDoubleOrZero
import com.albera.core.util2.toIntOrZero
import java.math.BigDecimal

/**
 * The number and tab-text helpers of util2 in the static form that callers use:
 * `NumberUtil.toBigDecimal(text)`.
 */
object NumberUtil {

    @JvmStatic
    fun toBigDecimal(value: String?): BigDecimal = value.toBigDecimalOrZero()

    @JvmStatic
    fun toDouble(value: String?): Double = value.toDoubleOrZero()

    @JvmStatic
    fun parseInt(value: String?): Int = value.toIntOrZero()

    @JvmStatic
    fun selectedTabText(text: CharSequence): CharSequence = text.bold()

    @JvmStatic
    fun unselectedTabText(text: CharSequence): CharSequence = text.normal()
}
