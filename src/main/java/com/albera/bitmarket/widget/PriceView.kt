/*
 * Shows a price with thousands separators and colors it by its direction against the previous
 * numeric price, while getText gives it back without commas. setText strips commas, checks the
 * result with isNumeric, compares it to lastPrice, stores it, then formats it before handing it to
 * the base class.
 */
package com.albera.bitmarket.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.market.widget.AutofitTextView
import com.albera.core.util.NumberFormatter
import java.util.regex.Pattern

class PriceView : AutofitTextView {

    /**
     * 0.0 means no price yet, so the first price gets the primary color.
     */
    private var lastPrice = 0.0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        typeface = Typeface.createFromAsset(context.assets, "din.otf")
    }

    private fun isNumeric(str: CharSequence?): Boolean {
        if (str == null || str.isEmpty()) {
            return false
        }
        // Accepts "12", "-3" and "12." but not ".5" or exponent forms; those are shown unchanged
        // and leave color and lastPrice alone.
        return if (Pattern.matches("[-+]?[0-9]+\\.?[0-9]*", str)) {
            true
        } else false
    }

    override fun getText(): CharSequence {
        return super.getText().toString().replace(",", "")
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        var formatText: CharSequence? = text
        if (!formatText.isNullOrEmpty() && formatText != "--") {
            if (formatText.contains(",")) {
                formatText = formatText.toString().replace(",", "")
            }
            if (isNumeric(formatText)) {
                val price = formatText.toString().toDouble()

                if (lastPrice == 0.0) {
                    setTextColor(ContextCompat.getColor(context, R.color.color_primary))
                } else if (price > lastPrice) {
                    setTextColor(ContextCompat.getColor(context, R.color.color_buy))
                } else if (price < lastPrice) {
                    setTextColor(ContextCompat.getColor(context, R.color.color_sell))
                } else {
                    setTextColor(ContextCompat.getColor(context, R.color.color_primary))
                }
                lastPrice = price
                formatText = NumberFormatter.addThousandsSeparator(formatText.toString())
            }
        }
        super.setText(formatText, type)
    }

    companion object
}
