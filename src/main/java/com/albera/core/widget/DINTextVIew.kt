/*
 * A text view that always draws with the font loaded from the din.otf asset, and loads that asset
 * again for each new instance.
 */
package com.albera.core.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class DINTextVIew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {
    init {
        val typeface = Typeface.createFromAsset(context.assets, "din.otf")
        setTypeface(typeface)
    }
}
