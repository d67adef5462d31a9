/*
 * Splits a pair label at its first slash and styles everything from the slash onward with one
 * color span and one size span over the same range.
 */
package com.albera.bitmarket.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.alsavo.bitmarket.R
import com.albera.core.util.DisplayUtil

/**
 * An AppCompatTextView that colors and shrinks the "quote" part of the setText() string,
 * starting at the first "/". A null text is ignored.
 */
class SymbolNameView : AppCompatTextView {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (text == null) {
            // Returning here keeps the text shown before instead of clearing it.
            return
        }
        val textStr = text.toString()
        if (!textStr.contains("/")) {
            super.setText(text, type)
        } else {
            // For "BTC/USDT" this is 3, so both spans run from 3 to the length 8 and cover
            // "/USDT", slash included.
            val colorStartPos = textStr.indexOf("/")
            val quoteHexColor = ContextCompat.getColor(context, R.color.color_secondary)
            val colorSpan = ForegroundColorSpan(quoteHexColor)
            val sizeSpan = AbsoluteSizeSpan(DisplayUtil.dpToPixels(context, 12f))
            // The builder is made from the plain string, so any spans already on an input that has
            // a slash are dropped.
            val spanTxt = SpannableStringBuilder(textStr)
            spanTxt.setSpan(colorSpan, colorStartPos, textStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spanTxt.setSpan(sizeSpan, colorStartPos, textStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            super.setText(spanTxt, type)
        }
    }
}
