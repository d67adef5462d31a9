/*
 * Draws one input box: an outline, an optional blinking cursor line, and the entered digit shown
 * as text, an asterisk or a dot. NumberInputView sets the internal style fields and drives the box
 * through startBlink, setInputState and mNumber. onDraw reads the hasInput, blinkOn and
 * showContent flags that those calls set. A Handler on the creating thread runs the blink loop,
 * and each state change clears it first, so at most one blink runnable is pending.
 */
package com.albera.core.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/** 单个输入框绘画的View */
class NumberItemView : View {
    companion object

    //是否处于输入状态
    private var hasInput = false
    //光标闪烁开关
    private var blinkOn = false
    //是否显示文字
    private var showContent = false
    //画笔
    private val paint = Paint()

    /**
     * 边框线条大小
     */
    internal var mDrawBoxLineSize = 4f

    //View的默认大小
    private var defaultWidth = 40


    /**
     * defaultWidth and defaultHeight are the pixel sizes onMeasure uses when the parent does not
     * fix the size.
     */
    private var defaultHeight = 40


    //输入框内颜色
    internal var mInputStateBoxColor = Color.GRAY
    //未输入框内颜色
    internal var mNoInputStateBoxColor = Color.GRAY
    //光标颜色
    internal var mCursorColor = Color.GRAY
    //输入文字的颜色
    internal var mInputStateTextColor = Color.GRAY
    //输入框绘画形状：1：圆角矩形，2：圆形，3：底部横线
    internal var mBoxDrawType = 1
    //输入显示类型：4：圆点，5：*号，6：文字
    internal var mShowType = 2
    //是否显示光标
    private var showCursor = true
    //文字大小
    internal var mDrawTxtSize = 18f

    /**
     * Drawn only with show type 6. Assigning it does not redraw the box; the next setInputState
     * call or blink tick does.
     */
    internal var mNumber = ""


    constructor(context: Context) : super(context) {
        paint.isAntiAlias = true
        paint.strokeWidth = mDrawBoxLineSize
        paint.pathEffect = CornerPathEffect(1f)
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paint.isAntiAlias = true
        paint.strokeWidth = mDrawBoxLineSize
        paint.pathEffect = CornerPathEffect(1f)
    }

    /**
     * Handler() binds to the looper of the thread that creates the view, and blink runnables run
     * there.
     */
    private var handler = Handler()

    internal fun setShowCursor(show: Boolean) {
        showCursor = show
    }

    /**
     * Draws a vertical centred line only while blinkOn and showCursor are both true. Its length is
     * measuredWidth/2 - 10 in integer pixels, or measuredWidth/2 if that is negative. For example,
     * width 90 gives 35, which spans 17 px above and below the centre.
     */
    private fun drawCursorLine(canvas: Canvas?) {
        if (blinkOn && showCursor) {
            var cursor = measuredWidth / 2 - 10
            if (cursor < 0) {
                cursor = measuredWidth / 2
            }
            paint.style = Paint.Style.FILL
            paint.color = mCursorColor
            canvas?.drawLine(measuredWidth / 2F, measuredHeight / 2F - cursor / 2, measuredWidth / 2F, measuredHeight / 2F + cursor / 2, paint)
        }
    }

    /** 绘画边框 */
    private fun drawBox(canvas: Canvas?) {
        // Colour follows hasInput, so an empty blinking box (startBlink sets hasInput) already
        // uses the input colour.
        if (hasInput) {
            paint.color = mInputStateBoxColor
        } else {
            paint.color = mNoInputStateBoxColor
        }
        paint.style = Paint.Style.STROKE
        // 1 draws a rounded rectangle with 6 px corners, 2 a circle fitting the smaller dimension,
        // and 3 a line along the bottom edge. Any other value draws no outline.
        when (mBoxDrawType) {
            1 -> {
                val rect = RectF(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
                canvas?.drawRoundRect(rect, 6f, 6f, paint)
            }
            2 -> canvas?.drawCircle(measuredWidth / 2F, measuredHeight / 2F, min(measuredWidth / 2f, measuredHeight / 2f), paint)
            3 -> canvas?.drawLine(0f, measuredHeight.toFloat(), measuredWidth.toFloat(), measuredHeight.toFloat(),paint)
        }
    }

    private fun drawContent(canvas: Canvas?) {
        // Content appears only after setInputState(true); startBlink and setInputState(false) both
        // hide it. Show types other than 4, 5 and 6 draw nothing.
        if (showContent) {
            paint.color = mInputStateTextColor
            paint.style = Paint.Style.FILL

            when (mShowType) {

                6 -> {//文字
                    paint.textSize = mDrawTxtSize
                    val textWidth = paint.measureText(mNumber)//测量文字的宽度
                    // Subtracting half of descent plus ascent centres the glyphs vertically about
                    // measuredHeight/2. Adding textWidth/5 then moves the baseline further down.
                    val baseLineY = measuredHeight / 2 - (paint.descent() + paint.ascent()) / 2 + textWidth / 5
                    val startX = measuredWidth / 2 - textWidth / 2//计算从哪里开始绘制文字
                    if (canvas != null) {
                        canvas.drawText(mNumber, startX, baseLineY, paint)
                    }
                }


                5 -> {//*号
                    // Asterisk size scales with width; for example, width 90 gives 10 + 45 = 55 px
                    // text.
                    paint.textSize = 10F + measuredWidth / 2
                    val textWidth = paint.measureText("*")//测量文字的宽度
                    val baseLineY = measuredHeight / 2 - (paint.descent() + paint.ascent()) / 2 + textWidth / 3
                    val startX = measuredWidth / 2 - textWidth / 2//计算从哪里开始绘制文字
                    if (canvas != null) {
                        canvas.drawText("*", startX, baseLineY, paint)
                    }
                }


                4 -> {//圆点
                    if (canvas != null) {
                        // A fixed 8 px dot radius, whatever the box size.
                        canvas.drawCircle(measuredWidth / 2F, measuredHeight / 2F, 8F, paint)
                    }
                }
            }

        }


    }


    /** 开始闪烁光标 */
    fun startBlink() {
        // Marks the box as active but empty and cancels any running blink. With the cursor hidden
        // it redraws once. Otherwise it starts a runnable that toggles blinkOn and reposts itself
        // every 500 ms, until removeCallbacksAndMessages runs again.
        hasInput = true
        showContent = false
        handler.removeCallbacksAndMessages(null)
        if (!showCursor) {
            invalidate()
            return
        }
        //光标的闪烁
        val blinkRunnable : Runnable = object : Runnable {
            override fun run() {
                blinkOn = !blinkOn
                invalidate()
                handler.postDelayed(this, 500)
            }
        }
        handler.post(blinkRunnable)
    }

    /** 设置输入状态 */
    fun setInputState(isInput: Boolean) {
        // Stops blinking and switches the box to filled (input colour, content shown) or empty
        // (no-input colour, content hidden), with the cursor line off.
        handler.removeCallbacksAndMessages(null)
        if (isInput) {
            hasInput = true
            showContent = true
        } else {
            hasInput = false
            showContent = false
        }
        blinkOn = false
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the self-posting blink runnable once the view leaves the window.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The cursor and content are painted over the outline, in that order.
     */
    override fun onDraw(canvas: Canvas?) {
        drawBox(canvas)
        drawCursorLine(canvas)
        drawContent(canvas)


    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        //宽
        var specSize = MeasureSpec.getSize(widthMeasureSpec)
        val measureMode = MeasureSpec.getMode(widthMeasureSpec)
        //高
        var specSizeHei = MeasureSpec.getSize(heightMeasureSpec)
        val measureModeHei = MeasureSpec.getMode(heightMeasureSpec)

        // EXACTLY keeps the given size, AT_MOST caps the 40 px default at the limit, and
        // UNSPECIFIED uses the default. A fixed pixel size from the parent's LayoutParams arrives
        // as EXACTLY.
        if (measureMode != MeasureSpec.EXACTLY) {//not EXACTLY
            if (measureMode == MeasureSpec.AT_MOST) {//AT_MOST
                specSize = min(defaultWidth, specSize)
            } else {
                specSize = defaultWidth
            }
        }

        if (measureModeHei != MeasureSpec.EXACTLY) {//not EXACTLY
            if (measureModeHei == MeasureSpec.AT_MOST) {//AT_MOST
                specSizeHei = min(defaultHeight, specSizeHei)
            } else {
                specSizeHei = defaultHeight
            }
        }

        setMeasuredDimension(specSize, specSizeHei)
    }


}
