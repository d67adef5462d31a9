package com.albera.bitmarket.common

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.alsavo.bitmarket.R

object SpannableHelper {
    /** The title, then the value in the primary colour, then the tips. */
    fun buildTips(context: Context, title: String, value: String, tips: String): CharSequence =
        SpannableStringBuilder(title)
            .append(value, ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_primary)), 0)
            .append(tips)
}
