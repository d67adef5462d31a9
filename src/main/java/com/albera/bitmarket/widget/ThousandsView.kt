/*
 * Adds thousands separators to numeric text on setText and removes every comma again in getText,
 * so reads return plain digits.
 */
package com.albera.bitmarket.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.albera.core.util.NumberFormatter
import java.util.regex.Pattern

/**
 * A traditional AppCompatTextView but with typeface (from assets folder) set and automatically add a
 * thousands separator when using setText()
 */
class ThousandsView : AppCompatTextView {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        typeface = Typeface.createFromAsset(context.assets, "din.otf")
    }

    private fun isNumeric(str: CharSequence?): Boolean {
        if (str == null || str.isEmpty()) {
            return false
        }
        // Text that already has commas fails this pattern and is shown unchanged, and so are null
        // and empty text.
        return if (Pattern.matches("[-+]?[0-9]+\\.?[0-9]*", str)) {
            true
        } else false
    }

    override fun getText(): CharSequence {
        // For example, "1,234.5" on screen reads back as "1234.5".
        return super.getText().toString().replace(",", "")
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        var formatText: CharSequence? = text
        if (isNumeric(formatText)) {
            // The !! holds because isNumeric returns false for null.
            formatText = NumberFormatter.addThousandsSeparator(formatText!!.toString())
        }
        super.setText(formatText, type)
    }

    companion object
}
