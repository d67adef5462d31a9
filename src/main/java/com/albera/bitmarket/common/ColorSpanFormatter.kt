/*
 * Joins three strings into one styled text, coloring the first and last pieces with
 * color_secondary and the middle piece with color_primary, so callers can highlight one value
 * inside a sentence.
 */
package com.albera.bitmarket.common

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.alsavo.bitmarket.R

object ColorSpanFormatter {

    fun format(context: Context, beforeStr: String, coloredStr: String, afterStr: String): CharSequence {
        // Span offsets are computed from the piece lengths: for "Pay ", "10", " BTC" the ranges
        // are 0–4 secondary, 4–6 primary and 6–10 secondary; an empty piece gives a zero-length
        // span.
        val str = SpannableStringBuilder(beforeStr + coloredStr + afterStr).apply {
            setSpan(
                ForegroundColorSpan(context.resources.getColor(R.color.color_secondary)),
                0, beforeStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // INCLUSIVE_EXCLUSIVE makes text later inserted at a span's start take that span's
            // color, while text inserted at its end does not.
            setSpan(
                ForegroundColorSpan(context.resources.getColor(R.color.color_primary)),
                beforeStr.length, beforeStr.length + coloredStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(context.resources.getColor(R.color.color_secondary)),
                beforeStr.length + coloredStr.length, beforeStr.length + coloredStr.length + afterStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return str
    }
}
