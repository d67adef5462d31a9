/*
 * Shows numeric text with thousands separators while getText returns it without commas, so callers
 * read the plain number. Non-numeric text is shown unchanged. The font comes from the din.otf
 * asset.
 */
package com.albera.bitmarket.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import com.albera.bitmarket.biz.market.widget.AutofitTextView
import com.albera.core.util.NumberFormatter
import java.util.regex.Pattern

class AutoSizeThousandsView : AutofitTextView {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        typeface = Typeface.createFromAsset(context.assets, "din.otf")
    }

    private fun isNumeric(chars: CharSequence?): Boolean {
        if (chars.isNullOrEmpty()) {
            return false
        }
        // Accepts an optional sign, then digits, then an optional fraction. "-1234.5" and "12."
        // match; ".5", "1,234" and "" do not, so text that already has separators is not formatted
        // again.
        return Pattern.matches("[-+]?[0-9]+\\.?[0-9]*", chars)
    }

    override fun getText(): CharSequence {
        // Removes every comma, including commas in text that was never formatted.
        return super.getText().toString().replace(",", "")
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        var chars = text

        if (isNumeric(chars)) {
            chars = NumberFormatter.addThousandsSeparator(chars.toString())
        }

        super.setText(chars, type)
    }

    companion object
}
