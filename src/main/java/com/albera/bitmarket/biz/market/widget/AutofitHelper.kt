/*
 * Binds to one TextView: text changes and width changes both call refresh. refresh binary-searches
 * a pixel size between minTextSize and maxTextSize, applies it, and tells the listeners. Sizes set
 * on the view from outside arrive through setTextSize and become the new ceiling. The adjusting
 * flag keeps the helper's own size change from coming back as a new ceiling.
 */
package com.albera.bitmarket.biz.market.widget

import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView

/**
 * Shrinks a TextView's text size, between a minimum and the size it was given, until its text
 * fits the view's width on its lines.
 */
class AutofitHelper private constructor(private val textView: TextView) {

    interface OnTextSizeChangeListener {
        fun onTextSizeChange(textSize: Float, oldTextSize: Float)
    }

    private val paint = TextPaint()
    private val listeners = ArrayList<OnTextSizeChangeListener>()
    private var sizeToFit = true
    private var maxLines = 1
    /**
     * Holds the last size this helper applied, in px. refresh compares against it to skip
     * unchanged sizes and to report the old size.
     */
    private var textSize = textView.textSize
    private var adjusting = false

    var maxTextSize = textView.textSize
        private set
    var minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, textView.resources.displayMetrics)
        private set
    var precision = 0.5f
        private set

    init {
        textView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = refresh()
        })
        // Only a change of width triggers a refresh; height changes are ignored.
        textView.addOnLayoutChangeListener { _: View, l, _, r, _, oldL, _, oldR, _ ->
            if (r - l != oldR - oldL) refresh()
        }
    }

    fun attachTo(listener: OnTextSizeChangeListener): AutofitHelper = apply { listeners.add(listener) }

    fun setSizeToFit(sizeToFit: Boolean) = apply {
        this.sizeToFit = sizeToFit
        refresh()
    }

    fun setMaxLines(lines: Int) = apply {
        maxLines = lines
        refresh()
    }

    fun setMaxTextSize(size: Float) = apply {
        maxTextSize = size
        refresh()
    }

    fun setMinTextSize(unit: Int, size: Float) = apply {
        minTextSize = TypedValue.applyDimension(unit, size, textView.resources.displayMetrics)
        refresh()
    }

    fun setPrecision(precision: Float) = apply {
        this.precision = precision
        refresh()
    }

    /**
     * The size the view was given becomes the largest size the text may have.
     */
    fun setTextSize(unit: Int, size: Float) {
        // While refresh applies its size, AutofitTextView's override calls back here. Without this
        // check, the fitted size would replace maxTextSize.
        if (adjusting) return
        maxTextSize = TypedValue.applyDimension(unit, size, textView.resources.displayMetrics)
        refresh()
    }

    fun refresh() {
        val width = textView.width - textView.paddingLeft - textView.paddingRight
        // Before layout the width is 0, so nothing happens; the layout listener retries once a
        // width exists.
        if (!sizeToFit || width <= 0) return
        val text = textView.text?.toString() ?: return
        paint.set(textView.paint)
        var low = minTextSize
        var high = maxTextSize
        // Text that fits at the ceiling keeps it with no search.
        if (fits(text, high, width)) {
            low = high
        } else {
            // Example: min 8, max 24, precision 0.5. mid 16 fits, so low = 16; mid 20 does not, so
            // high = 20; this continues until the gap is at most 0.5. low ends at the largest size
            // tried that fits, or at min if none fits.
            while (high - low > precision) {
                val mid = (low + high) / 2
                if (fits(text, mid, width)) low = mid else high = mid
            }
        }
        if (low != textSize) {
            val old = textSize
            textSize = low
            adjusting = true
            // low is already in pixels, so it is applied in COMPLEX_UNIT_PX.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, low)
            adjusting = false
            listeners.forEach { it.onTextSizeChange(low, old) }
        }
    }

    private fun fits(text: String, size: Float, width: Int): Boolean {
        paint.textSize = size
        // The whole text is measured as one line against width × maxLines; width 200 with 2 lines
        // allows 400 px.
        return paint.measureText(text) <= width * maxLines
    }

    companion object {
        @JvmStatic
        fun create(view: TextView, attrs: AttributeSet?, defStyle: Int): AutofitHelper = AutofitHelper(view)
    }
}
