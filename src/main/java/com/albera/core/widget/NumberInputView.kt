/*
 * Shows a row of NumberItemView boxes that collect a fixed-length string of digits from hardware
 * keys or the soft keyboard. Styling attributes are read once at construction and copied onto each
 * box, and the boxes are created by a one-shot idle handler that may run after the first measure
 * pass. Key input goes through InputKeyListener into appendNumber and deleteNumber;
 * NumberInputConnection also sends soft-keyboard single deletes there as DEL key events. These two
 * methods keep numberList and cursorIndex in step and move the blinking box. SavedState carries
 * numberList across recreation, and cursorIndex is rebuilt from its size.
 */
package com.albera.core.widget

import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.os.Parcelable
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.albera.core.R

class NumberInputView : LinearLayout {

    private var contentListener: InputCallback? = null
    /**
     * Index of the box awaiting input. It equals numberList.size after each append, delete, clear
     * or restore. It equals numberLength when every box is filled, and then no child exists at
     * that index.
     */
    private var cursorIndex = 0

    //是否显示光标 默认显示
    private var showCursor = false
    //输入框内颜色
    private var boxInputColor = 0
    //未输入框内颜色
    private var boxNoInputColor = 0
    //光标颜色
    private var cursorColor = 0
    //输入文字的颜色
    private var textInputColor = 0
    //输入框绘画形状：1：圆角矩形，2：圆形，3：底部横线
    private var boxDrawType = 0
    //输入框之间的间隔宽度
    private var intervalWidth = 0
    //输入框的宽度
    private var itemWidth = 0
    //输入框的高度
    private var itemHeight = 0
    //输入的显示类型（文字，*，圆圈）
    private var numberInputType = 0
    //输入的文字尺寸
    private var drawTextSize = 0
    //输入框描边尺寸
    private var drawBoxLineSize = 0
    /**
     * Both the box count and the digit limit. The number_length attribute overwrites it, and
     * onMeasure also divides by it.
     */
    private var numberLength = 6
    //存储输入内容
    private var numberList = ArrayList<String>()

    /**
     * 键盘按键监听：数字键输入，删除键退格
     */
    private inner class InputKeyListener : OnKeyListener {
        // Consumes only key-down events for the digit keys and DEL. Shifted keys and all other
        // keys return false, so other handlers still see them.
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                if (event.isShiftPressed) {
                    return false
                }
                when (keyCode) {
                    in 7..16 -> {
                        // Keycodes 7..16 are KEYCODE_0..KEYCODE_9, so subtracting 7 gives the
                        // digit; for example, KEYCODE_5 (12) appends "5".
                        val num = keyCode - 7
                        appendNumber(num.toString())
                        return true
                    }
                    KeyEvent.KEYCODE_DEL -> {
                        deleteNumber()
                        return true
                    }
                }
            }
            return false
        }
    }

    private inner class NumberInputConnection(targetView: View, fullEditor: Boolean) : BaseInputConnection(targetView, fullEditor) {
        /**
         * A soft keyboard that deletes one character before the cursor with
         * deleteSurroundingText(1, 0) gets a DEL down/up pair instead. That pair reaches
         * InputKeyListener and so deleteNumber; any other delete request falls back to the base
         * behaviour.
         */
        override fun deleteSurroundingText(leftLength: Int, rightLength: Int): Boolean {
            if (leftLength == 1 && rightLength == 0) {
                return (sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)))
            }
            return super.deleteSurroundingText(leftLength, rightLength)
        }
    }

    /**
     * The idle handler is registered on the calling thread's looper and returns false. So
     * initItems runs once, at the first idle moment after construction, and not inside the
     * constructor.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : super(context, attrs, defStyle) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // Attributes must be read before the idle handler runs, because each box copies these
        // values when it is created.
        readAttributes(context, attrs)
        //获取焦点唤起键盘
        setOnClickListener { v -> showKeyboard(v) }
        //键盘按键监听
        setOnKeyListener(InputKeyListener())
        //焦点改变
        onFocusChangeListener = OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus) }
        //idle handler来异步初始化输入框
        Looper.myQueue().addIdleHandler { initItemsOnIdle(context) }
    }

    /**
     * A click makes the view focusable, takes focus and asks for the soft keyboard. Taking focus
     * also triggers onFocusChange, which starts the current box blinking.
     */
    private fun showKeyboard(v: View?) {
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        // Reports the click to the analytics helper after the keyboard request.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun onFocusChange(v: View?, hasFocus: Boolean) {
        // On gaining focus, the box at cursorIndex gets the cursor setting and starts blinking.
        // When all boxes are full, getChildAt returns null and nothing changes.
        if (hasFocus) {
            // 获得焦点后，重制当前输入位置的输入框的输入样式
            val child = getChildAt(cursorIndex)
            if (child != null) {
                val cursorItem = child as NumberItemView
                cursorItem.setShowCursor(showCursor)
                cursorItem.startBlink()
            }
        } else {
            // 失去焦点后，清除当前输入位置的输入框的输入样式
            val child = getChildAt(cursorIndex)
            val cursorItem: NumberItemView?
            if (child is NumberItemView) {
                cursorItem = child
                // On losing focus, that box stops blinking and returns to the no-input colour with
                // its content hidden.
                cursorItem.setShowCursor(false)
                cursorItem.setInputState(false)
            }
        }
    }

    /**
     * Returning false removes this idle handler after its first run.
     */
    private fun initItemsOnIdle(context: Context): Boolean {
        initItems(context)
        return false
    }


    /** 在消息队列空闲时候，异步加载输入框 */
    private fun initItems(context: Context) {
        // Box size comes from itemWidth and itemHeight as they are when this runs. With item_width
        // unset, onMeasure must already have derived them.
        if (numberLength > 0) {
            var itemId = 0
            do {
                val item = NumberItemView(context)
                val layoutParams = LayoutParams(itemWidth, itemHeight)
                // Only boxes after the first get a left margin, so 6 boxes have 5 gaps, matching
                // the width formula in onMeasure.
                if (itemId > 0) {
                    layoutParams.leftMargin = intervalWidth
                }

                item.mInputStateBoxColor = boxInputColor
                item.mNoInputStateBoxColor = boxNoInputColor
                item.mInputStateTextColor = textInputColor
                item.mCursorColor = cursorColor
                item.mBoxDrawType = boxDrawType
                item.mShowType = numberInputType
                item.mDrawTxtSize = drawTextSize.toFloat()
                item.mDrawBoxLineSize = drawBoxLineSize.toFloat()
                item.setShowCursor(showCursor)
                addView(item, layoutParams)

                // Only the first box starts blinking, because cursorIndex starts at 0.
                if (itemId == 0) {
                    item.startBlink()
                }
            } while (++itemId < numberLength)
        }
    }

    /** 读取自定义属性 */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        // Absent dimension attributes return their defaults as raw pixels. An item_width of 0 lets
        // onMeasure derive an equal width.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberInputView)
        try {
            boxInputColor = typedArray.getColor(R.styleable.NumberInputView_box_input_color, Color.GRAY)
            boxNoInputColor = typedArray.getColor(R.styleable.NumberInputView_box_no_input_color, Color.GRAY)
            cursorColor = typedArray.getColor(R.styleable.NumberInputView_cursor_color, Color.GRAY)
            textInputColor = typedArray.getColor(R.styleable.NumberInputView_text_input_color, Color.GRAY)

            boxDrawType = typedArray.getInt(R.styleable.NumberInputView_input_draw_shape, 0)

            intervalWidth = typedArray.getDimensionPixelOffset(R.styleable.NumberInputView_interval_width, 4)

            numberLength = typedArray.getInt(R.styleable.NumberInputView_number_length, 6)
            itemWidth = typedArray.getDimensionPixelOffset(R.styleable.NumberInputView_item_width, 0)
            itemHeight = typedArray.getDimensionPixelOffset(R.styleable.NumberInputView_item_height, 40)

            numberInputType = typedArray.getInt(R.styleable.NumberInputView_number_input_type, 0)
            drawTextSize = typedArray.getDimensionPixelOffset(R.styleable.NumberInputView_draw_text_size, 18)
            drawBoxLineSize = typedArray.getDimensionPixelOffset(R.styleable.NumberInputView_draw_box_line_size, 4)
            showCursor = typedArray.getBoolean(R.styleable.NumberInputView_is_show_cursor, true)
        } finally {
            // Recycling in finally releases the TypedArray even if a lookup throws.
            typedArray.recycle()
        }

    }

    /** 拼接输入内容 */
    private val content: String
        get() {
            // Joins the digits in entry order; for example, "1", "2", "3" gives "123".
            val sb = StringBuffer()
            for (key in numberList) {
                sb.append(key)
            }
            return sb.toString()
        }

    //更新输入框文字和状态
    private fun updateItem(index: Int, isInput: Boolean, txt: String) {
        // Negative indexes, and indexes without a NumberItemView child (such as numberLength when
        // full), are ignored.
        if (index < 0) return
        val item = getChildAt(index) as? NumberItemView
        if (item != null) {
            item.mNumber = txt
            item.setInputState(isInput)
        }
    }

    //退格光标向后移动一位
    private fun moveBack() {
        // Runs after the last digit has been removed. The box at cursorIndex is reset, the cursor
        // steps back, and the previous box is emptied and blinks. With 3 digits: box 3 is reset,
        // cursorIndex becomes 2, and box 2 blinks empty. When all boxes are full, the reset finds
        // no child.
        if (cursorIndex > 0) {
            updateItem(cursorIndex, false, "")
            cursorIndex -= 1
            val numberItem = getChildAt(cursorIndex) as? NumberItemView
            if (numberItem != null) {
                numberItem.mNumber = ""
                numberItem.startBlink()
            }
        } else if (cursorIndex == 0) {
            val numberItem = getChildAt(cursorIndex)
            if (numberItem is NumberItemView) {
                numberItem.mNumber = ""
                numberItem.startBlink()
            }
        }
    }

    //向前移动光标
    private fun setNextInput(numberTxt: String) {
        // Writes the digit into the current box, advances, and starts the next box blinking. After
        // the last digit, cursorIndex becomes numberLength and there is no next box to blink.
        if (cursorIndex < numberLength) {
            updateItem(cursorIndex, true, numberTxt)
            cursorIndex += 1
            val numberItem = getChildAt(cursorIndex) as? NumberItemView
            if (numberItem != null) {
                numberItem.mNumber = ""
                numberItem.startBlink()
            }
        }
    }

    /** 设置输入内容 */
    fun appendNumber(number: String) {
        // Digits beyond numberLength are dropped, but the listener below is still notified with
        // the unchanged content.
        if (numberList.size < numberLength) {
            numberList.add(number)
            //向前移动
            setNextInput(number)
        }
        if (contentListener != null) {
            // onResult fires while fewer than numberLength digits are held, and onInput fires once
            // the list is full; for example, the sixth of six digits triggers onInput with all
            // six.
            if (numberList.size < numberLength) {
                contentListener!!.onResult(content)
            } else {
                contentListener!!.onInput(content)
            }
        }
    }

    /** 清楚所有输入内容 */
    fun clearAll() {
        // Walks from index numberList.size down to 1, resetting each box; the top index is the
        // cursor box, or no child when full. It then empties box 0 and restarts its blink, and
        // only after that clears the list and cursor.
        var index = numberList.size
        while (index >= 0) {
            if (index > 0) {
                updateItem(index, false, "")
            } else if (index == 0) {
                val item = getChildAt(index) as? NumberItemView
                if (item != null) {
                    item.mNumber = ""
                    item.startBlink()
                }
            }
            index--
        }
        numberList.clear()
        cursorIndex = 0
        // onClear fires even when nothing had been entered.
        contentListener?.onClear()
    }

    /** 删除最后一位输入的内容 */
    fun deleteNumber() {
        // With an empty list nothing is removed, yet the listener below still receives onClear.
        if (numberList.size > 0) {
            numberList.removeAt(numberList.size - 1)
            moveBack()
        }
        if (contentListener != null) {
            // The listener gets onResult with the shortened content, or onClear once the last
            // digit is gone.
            if (numberList.size > 0) {
                contentListener!!.onResult(content)
            } else {
                contentListener!!.onClear()
            }
        }
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        // Requests a numeric soft keyboard without the full-screen extract UI.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        return NumberInputConnection(this, false)

    }

    /** 设置输入框为等宽 */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Only before the boxes exist, and only with item_width unset, this derives square boxes
        // of equal width. For example, width 600, interval 12 and length 6 give (600 - 12*5) / 6 =
        // 90, so each box is 90 by 90.
        if (childCount == 0 && measuredWidth > 0) {
            if (itemWidth == 0) {
                itemWidth = (measuredWidth - intervalWidth * (numberLength - 1)) / numberLength
                itemHeight = itemWidth
            }
        }
    }


    /** 恢复输入内容 */
    override fun onRestoreInstanceState(state: Parcelable?) {
        // States not written by this view go straight to the superclass.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        val savedState = state
        super.onRestoreInstanceState(savedState.superState)
        // The restored list becomes the live list and cursorIndex follows its size, so later
        // appends continue after the restored digits.
        numberList = savedState.items
        cursorIndex = numberList.size
        if (numberList.isEmpty()) return
        // If the boxes already exist, each box below numberList.size gets its digit and the input
        // state. The first box at or past that size loses its cursor and input styling, and the
        // loop stops there. For example, 2 digits over 6 boxes fill boxes 0 and 1 and reset box 2.
        if (childCount > 0) {
            var index = 0
            while (true) {
                val item = getChildAt(index)
                var numberItem: NumberItemView? = null
                if (item is NumberItemView) {
                    numberItem = item
                }
                if (index <= numberList.size - 1) {
                    if (numberItem != null) {
                        numberItem.mNumber = (numberList[index])
                        numberItem.setInputState(true)
                    }
                    if (index + 1 < childCount) {
                        index++
                        continue
                    }
                } else if (numberItem != null) {
                    numberItem.setShowCursor(false)
                    numberItem.setInputState(false)
                }
                break
            }
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // The live numberList is stored by reference, and SavedState writes it into the Parcel.
        val result = SavedState(super.onSaveInstanceState()!!)
        result.items = numberList
        return result
    }

    /** 内容改变监听 */
    fun setContentChangeListener(listener: InputCallback) {
        // Replaces any previous listener; only one listener receives callbacks.
        this.contentListener = listener
    }


}
