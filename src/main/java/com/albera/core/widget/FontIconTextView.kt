/*
 * A text view that draws its text with the iconfont.ttf asset, so its characters show as icon
 * glyphs; the asset is loaded per instance.
 */
package com.albera.core.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class FontIconTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : TextView(context, attrs, defStyle) {
    init {
        val iconFont = Typeface.createFromAsset(context.assets, "iconfont.ttf")
        setTypeface(iconFont)
    }
}
