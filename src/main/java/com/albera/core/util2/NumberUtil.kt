/*
 * Builds SpannableStrings styled bold or normal, over the whole text or a range. Also parses
 * possibly null strings into numbers after stripping byte-order marks and whitespace, falling back
 * to zero when parsing fails.
 */
package com.albera.core.util2

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import java.math.BigDecimal

fun CharSequence.bold(): SpannableString {
    return boldRange(0, length)
}

/**
 * start and end must satisfy 0 ≤ start ≤ end ≤ length or setSpan throws; the exclusive flags leave
 * text inserted at either edge unstyled.
 */
fun CharSequence.boldRange(start: Int, end: Int): SpannableString {
    return SpannableString(this).apply {
        setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}


fun String.removeBomAndTrim(): String{
    return this.replace("\ufeff", "").trim()
}

fun CharSequence.normal(): SpannableString {
    return normalRange(0, length)
}

fun CharSequence.normalRange(start: Int, end: Int): SpannableString {
    return SpannableString(this).apply {
        setSpan(StyleSpan(Typeface.NORMAL), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

fun String?.toBigDecimalOrZero(): BigDecimal {
    if (this == null) return BigDecimal(0)
    return removeBomAndTrim().toBigDecimalOrNull() ?: BigDecimal(0)
}

fun String?.toDoubleOrZero(): Double {
    if (this == null) return 0.0
    return removeBomAndTrim().toDoubleOrNull() ?: 0.0
}

/**
 * Decimals are not truncated: "12.5" fails toIntOrNull and returns 0.
 */
fun String?.toIntOrZero(): Int {
    if (this == null) return 0
    return removeBomAndTrim().toIntOrNull() ?: 0
}
