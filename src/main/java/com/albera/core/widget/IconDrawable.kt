/*
 * Draws one glyph from the iconfont.ttf asset font as a square drawable, and scales the text size
 * to the bounds height on each draw. The builder-style setters change colour or size and then
 * invalidate. setIconSize also sets the bounds, so the intrinsic size stays -1 until it is called.
 * The alpha passed to setAlpha is the base value, and setState halves it whenever the state set
 * lacks state_enabled.
 */
package com.albera.core.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import com.albera.core.util.DisplayUtil

class IconDrawable(private val context: Context, private val iconText: String) : Drawable() {

    private val paint: TextPaint = TextPaint()
    private var iconSize: Int = -1
    private var alpha: Int = 0xff

    init {
        paint.typeface = Typeface.createFromAsset(context.assets, "iconfont.ttf")
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.textAlign = Paint.Align.CENTER
        paint.isUnderlineText = false
        // As an ARGB int, -1 is opaque white.
        paint.color = -1
        paint.isAntiAlias = true
    }

    private fun hasEnabledState(stateSet: IntArray): Boolean {
        for (state in stateSet) {
            if (state == android.R.attr.state_enabled) {
                return true
            }
        }

        return false
    }

    fun setIconColor(color: Int): IconDrawable {
        paint.color = color
        invalidateSelf()
        return this
    }

    fun setIconColorRes(colorRes: Int): IconDrawable {
        paint.color = context.resources.getColor(colorRes)
        invalidateSelf()
        return this
    }

    fun setIconSizeDp(dp: Float): IconDrawable {
        // dp is truncated to an Int before conversion, so 24.7 becomes 24.
        return this.setIconSize(DisplayUtil.dimenToPixels(context.resources, dp.toInt()))
    }

    override fun draw(canvas: Canvas) {
        paint.textSize = bounds.height().toFloat()
        val textBounds = Rect()
        // Baseline example: height 48 and glyph bounds top -36, bottom 4 (height 40) give y = 4 +
        // 40 - 4 = 40, so the glyph spans 4 to 44 and is centred.
        paint.getTextBounds(this.iconText, 0, 1, textBounds)
        // Center the glyph vertically inside the drawable bounds
        canvas.drawText(
            this.iconText,
            bounds.width().toFloat() / 2.0f,
            (bounds.height() - textBounds.height()).toFloat() / 2.0f + textBounds.height() - textBounds.bottom,
            paint
        )
    }

    fun setIconSize(size: Int): IconDrawable {
        this.iconSize = size
        setBounds(0, 0, size, size)
        invalidateSelf()
        return this
    }

    override fun getIntrinsicHeight(): Int {
        return this.iconSize
    }

    override fun getIntrinsicWidth(): Int {
        return this.iconSize
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        this.paint.colorFilter = colorFilter
    }

    /**
     * Reporting statefulness makes view states reach setState.
     */
    override fun isStateful(): Boolean {
        return true
    }

    override fun setState(stateSet: IntArray): Boolean {
        val oldAlpha = paint.alpha
        // Example: a base alpha of 200 draws at 200 when enabled and at 100 otherwise.
        val newAlpha =
            if (this.hasEnabledState(stateSet)) this.alpha else this.alpha / 2
        paint.alpha = newAlpha
        // Returns true only when the paint alpha actually changed, which signals that a redraw is
        // needed.
        return oldAlpha != newAlpha
    }
}
