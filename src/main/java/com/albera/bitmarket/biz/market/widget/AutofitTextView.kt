package com.albera.bitmarket.biz.market.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView whose text shrinks to fit its width (see [AutofitHelper]).
 */
open class AutofitTextView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    private val autofitHelper = AutofitHelper.create(this, attrs, defStyleAttr)

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        // The text size may be set by TextView's own constructor, before the helper exists.
        @Suppress("SENSELESS_COMPARISON")
        if (autofitHelper != null) autofitHelper.setTextSize(unit, size)
    }
}
