/*
 * A text view that shows icon-font glyphs as compound drawables on any of its four sides, set from
 * XML attributes or in code. The constructor reads a string resource id for each side, plus one
 * size, padding and color. It wraps each glyph in an IconDrawable and keeps the size and color for
 * later calls. setCompoundIcons reuses that size and color to replace all four sides. setColor and
 * setIconColor update the stored color but recolor only the last icon the constructor built.
 */
package com.albera.core.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.albera.core.R

class FontIconDrawableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : TextView(context, attrs, defStyle) {
    private val compoundIcons = arrayOfNulls<Drawable>(4)
    private var iconSize = 0f
    private var iconColor = 0
    private var iconDrawable: IconDrawable? = null

    init {
        val iconStartResId = IntArray(4)
        val a = context.obtainStyledAttributes(attrs, R.styleable.FontIconDrawableTextView)
        val iconMargin: Float
        try {
            iconStartResId[0] = a.getResourceId(R.styleable.FontIconDrawableTextView_drawable_start, 0)
            iconStartResId[1] = a.getResourceId(R.styleable.FontIconDrawableTextView_drawable_top, 0)
            iconStartResId[2] = a.getResourceId(R.styleable.FontIconDrawableTextView_drawable_end, 0)
            iconStartResId[3] = a.getResourceId(R.styleable.FontIconDrawableTextView_drawable_bottom, 0)
            // The size is stored in dp: getDimension returns pixels, so the value is divided by
            // density. With the 24dp default at density 3, 72px / 3 = 24.
            iconSize = a.getDimension(R.styleable.FontIconDrawableTextView_drawable_size, 24f * context.resources.displayMetrics.density) / context.resources.displayMetrics.density
            iconMargin = a.getDimension(R.styleable.FontIconDrawableTextView_drawable_padding, 0f)
            iconColor = a.getColor(R.styleable.FontIconDrawableTextView_drawable_color, Color.BLACK)
        } finally {
            a.recycle()
        }
        var drawableStart = 0
        // Slots 0 to 3 are start, top, end and bottom, and they go to the left, top, right and
        // bottom arguments of setCompoundDrawablesWithIntrinsicBounds. A zero id leaves that slot
        // null.
        for (resId in iconStartResId) {
            if (resId != 0) {
                // The resource id must name a string that holds the glyph text. Each side
                // overwrites iconDrawable, so after the loop it points to the last non-zero side
                // in start, top, end, bottom order.
                iconDrawable = IconDrawable(context, context.getString(resId)).setIconColor(iconColor).setIconSizeDp(iconSize)
                compoundIcons[drawableStart] = iconDrawable
            }
            drawableStart++
        }
        setCompoundDrawablesWithIntrinsicBounds(compoundIcons[0], compoundIcons[1], compoundIcons[2], compoundIcons[3])
        // getDimension returns pixels, and this truncates them to an int. The padding is set only
        // here, not by setCompoundIcons.
        compoundDrawablePadding = iconMargin.toInt()
    }

    /**
     * A zero id clears that side. The new icons are not stored, so later setColor or setIconColor
     * calls leave them unchanged.
     */
    fun setCompoundIcons(start: Int, top: Int, end: Int, bottom: Int) {
        val iconStartResId = intArrayOf(start, top, end, bottom)
        val icons = arrayOfNulls<Drawable>(4)
        var drawableStart = 0
        for (resId in iconStartResId) {
            if (resId != 0) {
                icons[drawableStart] = IconDrawable(context, context.getString(resId))
                    .setIconColor(iconColor)
                    .setIconSizeDp(iconSize)
            }
            drawableStart++
        }
        setCompoundDrawablesWithIntrinsicBounds(icons[0], icons[1], icons[2], icons[3])
    }

    /**
     * colorRes must be a color resource id. The resolved color is stored for later
     * setCompoundIcons calls, recolors the constructor's last icon, and becomes the text color
     * too.
     */
    fun setColor(colorRes: Int) {
        iconColor = ContextCompat.getColor(context, colorRes)
        if (iconDrawable != null) {
            iconDrawable!!.setIconColorRes(colorRes)
        }
        this.setTextColor(iconColor)
    }

    /**
     * Same as setColor, except the text color is not changed.
     */
    fun setIconColor(colorRes: Int) {
        iconColor = ContextCompat.getColor(context, colorRes)
        if (iconDrawable != null) {
            iconDrawable!!.setIconColorRes(colorRes)
        }
    }
}
