/*
 * A compound input view inflated from a layout: a title, an edit field, an optional trailing text
 * or font icon and, for password input, a strength image that updates as the user types. Styled
 * attributes are read once in init, which sets the keyboard class, the trailing control, the
 * length filter and the text size, then attaches exactly one text watcher chosen by input type.
 * Both watchers call the onTextChange callback. The trailing controls forward clicks to the
 * OperateListener held in a field, so both callbacks can be set any time after construction.
 * startCountdown reuses the trailing text as a seconds counter and puts operateText2 back when it
 * ends.
 */
package com.albera.core.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.albera.core.R
import com.albera.core.util2.gone as hide
import com.albera.core.util2.isVisible
import com.albera.core.util2.visible as show
import com.albera.core.util.DebouncedClickListener

/**
 * multi-input
 *
 * Input field with a title, an optional operate text or icon and, for [InputType.PASSWORD],
 * a password strength indicator.
 */
class MultiInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object

    /**
     * Values read from the inputType attribute. applyInputType maps each one to an Android input
     * type, and PASSWORD also selects the strength watcher in init.
     */
    object InputType {
        const val TEXT = 0
        const val PASSWORD = 1
        const val NUMBER_DECIMAL = 2
    }

    /**
     * Values of the operateType attribute. NONE, or any unlisted value, leaves both trailing
     * controls as the layout declares them.
     */
    object OperateType {
        const val NONE = 0
        const val TEXT = 1
        const val ICON = 2
    }

    private var title: String? = null
    /**
     * Text given to the font icon view, so it holds the glyph string rather than a drawable.
     */
    private var operateIcon: String? = null
    /**
     * Kept after init so that onFinish of the countdown can put the label back.
     */
    private var operateText2: String? = null

    /**
     * Null until setOnTextChange is called; every watcher calls it with ?.invoke, so typing before
     * then does nothing extra.
     */
    private var onTextChange: (() -> Unit)? = null
    private var listener: OperateListener? = null

    init {
        // attachToRoot is true, so the layout's views become children of this FrameLayout and
        // every later findViewById resolves against them.
        LayoutInflater.from(context).inflate(R.layout.multi_input, this, true)

        @SuppressLint("CustomViewStyleable")
        val arr = context.obtainStyledAttributes(attrs, R.styleable.MultiInput)
        // Every attribute read happens inside try, so the TypedArray is recycled in finally even
        // if a view lookup throws.
        arr.apply {
            try {
                title = getString(R.styleable.MultiInput_title)

                val operate = getInt(R.styleable.MultiInput_operateType, OperateType.NONE)
                val hint = getString(R.styleable.MultiInput_hint)
                operateText2 = getString(R.styleable.MultiInput_operateText)
                operateIcon = getString(R.styleable.MultiInput_operateIcon)
                val input = getInt(R.styleable.MultiInput_inputType, InputType.TEXT)
                // 0 means no limit; only a positive value installs a LengthFilter below.
                val maxLength = getInt(R.styleable.MultiInput_maxLength, 0)
                // Read as raw pixels, so the later setTextSize uses COMPLEX_UNIT_PX to avoid
                // scaling the size twice.
                val textSize = getDimension(R.styleable.MultiInput_inputTextSize, 0f)

                title?.let { findViewById<TextView>(R.id.multi_input_title).text = it }
                hint?.let { findViewById<AppCompatEditText>(R.id.multi_input_edit).hint = it }

                // The input type is applied here once. Calling setInputType later changes only the
                // keyboard class and does not add or remove the strength watcher chosen below.
                applyInputType(input)
                setupOperate(operate)
                if (input == InputType.PASSWORD) {
                    addStrengthWatcher()
                } else {
                    // Non-password input only forwards each change to onTextChange; no strength
                    // image is touched.
                    findViewById<AppCompatEditText>(R.id.multi_input_edit).addTextChangedListener(object :
                        TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            onTextChange?.invoke()
                        }

                        override fun afterTextChanged(s: Editable?) {
                        }
                    })
                }
                //控制输入框字符个数
                if (maxLength > 0) {
                    // Setting filters replaces any filters declared in the layout with this single
                    // length filter.
                    findViewById<AppCompatEditText>(R.id.multi_input_edit).filters =
                        arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
                }
                if (textSize > 0) {
                    findViewById<AppCompatEditText>(R.id.multi_input_edit).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        textSize
                    )
                    // Both trailing views get a bottom padding of a fifth of the text size, e.g.
                    // 50px text gives 10px, so they sit in line with the larger text.
                    findViewById<TextView>(R.id.multi_input_text).setPadding(
                        0,
                        0,
                        0,
                        (textSize / 5).toInt()
                    )
                    findViewById<FontIconTextView>(R.id.multi_input_icon).setPadding(
                        0,
                        0,
                        0,
                        (textSize / 5).toInt()
                    )
                }
            } finally {
                recycle()
            }
        }
    }

    /**
     * Attached only for PASSWORD input. It forwards changes to onTextChange and, after each edit,
     * updates the strength image.
     */
    private fun addStrengthWatcher() {
        findViewById<AppCompatEditText>(R.id.multi_input_edit).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onTextChange?.invoke()
            }

            override fun afterTextChanged(s: Editable?) {
                s?.also {
                    // The image is shown on the first non-empty text and hidden once the field is
                    // cleared; the visibility check skips calling show on every keystroke.
                    if (it.isNotEmpty() && !findViewById<ImageView>(R.id.multi_input_level).isVisible()) {
                        findViewById<ImageView>(R.id.multi_input_level).show()
                    } else if (it.isEmpty()) {
                        findViewById<ImageView>(R.id.multi_input_level).hide()
                    }

                    // The image is still set for empty text, which scores 5, so it already holds
                    // the low image when it is shown again.
                    val strength = calculatePasswordStrength(it)
                    // The three ranges cover every int, so exactly one image is chosen: below 60
                    // low, 60 to 79 middle, 80 and up high.
                    when {
                        strength < 60 -> findViewById<ImageView>(R.id.multi_input_level).setImageResource(
                            R.drawable.ic_password_low
                        )
                        strength in 60..79 -> findViewById<ImageView>(R.id.multi_input_level).setImageResource(
                            R.drawable.ic_password_middle
                        )
                        strength >= 80 -> findViewById<ImageView>(R.id.multi_input_level).setImageResource(
                            R.drawable.ic_password_high
                        )
                    }
                }
            }
        })
    }

    /**
     * Evaluate password strength according to its length and character types,
     * a strength of 80 or greater is shown as high
     */
    private fun calculatePasswordStrength(pwd: CharSequence): Int {
        // The score is the sum of independent parts for length, letter case, digits, other
        // characters and a mix bonus, at most 25+20+20+25+5 = 95. Example: "Abc12345" gets 25 for
        // length 8, 20 for both cases, 20 for five digits, nothing for symbols and 2 for letters
        // plus digits, 67 in all, shown as middle.
        var complexityScore = 0
        //Lengths up to 4 get 5; more than 4 get 10; more than 7 get 25
        when {
            pwd.length <= 4 -> complexityScore += 5
            pwd.length < 8 -> complexityScore += 10
            else -> complexityScore += 25
        }
        // Letters get a point; both cases get another
        var upperCount = 0
        var lowerCount = 0
        var digitCount = 0
        var symbolCount = 0
        // Each character lands in one bucket, tested in order. Anything that is not a digit and
        // has no case, such as a space, punctuation or a caseless script letter, counts as a
        // symbol.
        for (char in pwd) {
            when {
                Character.isDigit(char) -> digitCount++
                Character.isUpperCase(char) -> upperCount++
                Character.isLowerCase(char) -> lowerCount++
                !Character.isLowerCase(char) && !Character.isUpperCase(char) && !Character.isDigit(
                    char
                ) -> symbolCount++
            }
        }
        when {
            // Only the first matching branch adds, so mixed case gets 20, not 30.
            upperCount > 0 && lowerCount > 0 -> complexityScore += 20
            upperCount > 0 || lowerCount > 0 -> complexityScore += 10
        }
        // Digits get a point; at least three get another
        when {
            digitCount >= 3 -> complexityScore += 20
            digitCount >= 1 -> complexityScore += 10
        }
        // Other characters get a point; at least three get another
        when {
            symbolCount >= 3 -> complexityScore += 25
            symbolCount >= 1 -> complexityScore += 10
        }
        //combinations ,The more different types of characters ,The higher score you earned
        when {
            // Branches are tried from the richest mix down, so at most one bonus is added.
            // Example: "Ab1!xyz@#" has all four kinds and scores 25+20+10+25+5 = 85, high. Letters
            // with symbols but no digits get no bonus.
            upperCount != 0 && lowerCount != 0 && digitCount != 0 && symbolCount != 0 -> complexityScore += 5
            (lowerCount != 0 || upperCount != 0) && digitCount != 0 && symbolCount != 0 -> complexityScore += 3
            (lowerCount != 0 || upperCount != 0) && digitCount != 0 -> complexityScore += 2
        }
        return complexityScore
    }

    private fun applyInputType(input: Int) {
        when (input) {
            // An unlisted value leaves the current input type unchanged.
            InputType.TEXT -> findViewById<AppCompatEditText>(R.id.multi_input_edit).inputType =
                android.text.InputType.TYPE_CLASS_TEXT
            InputType.NUMBER_DECIMAL -> findViewById<AppCompatEditText>(R.id.multi_input_edit).inputType =
                android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
            InputType.PASSWORD -> findViewById<AppCompatEditText>(R.id.multi_input_edit).inputType =
                android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // When the field has text, it takes focus and the cursor moves after the last character,
        // so editing resumes at the end after a type change.
        findViewById<AppCompatEditText>(R.id.multi_input_edit).text?.also {
            //光标重定位
            findViewById<AppCompatEditText>(R.id.multi_input_edit).requestFocus()
            findViewById<AppCompatEditText>(R.id.multi_input_edit).setSelection(it.length)
        }

    }

    /**
     * The listener is read from the field at click time, not captured here, so setListener may
     * come after construction. Clicks go through a debounced listener and are reported to the
     * analytics helper after the listener runs.
     */
    private fun setupOperate(operate: Int) {
        when (operate) {
            OperateType.TEXT -> {
                findViewById<TextView>(R.id.multi_input_text).run {
                    show()
                    text = operateText2
                    setOnClickListener(DebouncedClickListener({ view ->
                        listener?.onTextClick(this@MultiInput)
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }))
                }
            }
            OperateType.ICON -> {
                findViewById<FontIconTextView>(R.id.multi_input_icon).run {
                    show()
                    text = operateIcon
                    setOnClickListener(DebouncedClickListener({ view ->
                        listener?.onIconClick(this@MultiInput)
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }))
                }
            }
        }
    }

    interface OperateListener {

        fun onIconClick(view: View)

        fun onTextClick(view: View)
    }

    /**
     * get input
     */
    fun getInput() = findViewById<AppCompatEditText>(R.id.multi_input_edit)

    /**
     * get input EditText value as CharSequence, Prevent crashes due to null values
     */
    fun getInputCharS(): CharSequence {
        // Returns the live Editable when present, so the result changes as the user keeps typing;
        // call toString on it to keep a snapshot.
        return findViewById<AppCompatEditText>(R.id.multi_input_edit).text ?: ""
    }

    /**
     * get input EditText value
     */
    fun getInputContent() = findViewById<AppCompatEditText>(R.id.multi_input_edit).text.toString()

    /**
     * start countdown
     */
    fun startCountdown(second: Int) {
        // Disabling the text view stops clicks on it for the countdown, so the operate action
        // cannot start again until onFinish.
        findViewById<TextView>(R.id.multi_input_text).isEnabled = false

        // The total length is second*1000 ms with a tick each second; a non-positive second count
        // finishes at once.
        object : CountDownTimer(second * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the remaining time, e.g. 59500 ms shows "59s".
                findViewById<TextView>(R.id.multi_input_text).text =
                    "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.multi_input_text).text = operateText2
                findViewById<TextView>(R.id.multi_input_text).isEnabled = true
            }
        }.start()
    }

    /**
     * @param hintStr to set the hint for EditText
     */
    fun setHint(hintStr: String) {
        findViewById<AppCompatEditText>(R.id.multi_input_edit).hint = hintStr
    }


    fun setIcon(resId: Int) {
        // resId is looked up as a string resource, since the icon view draws text glyphs.
        findViewById<FontIconTextView>(R.id.multi_input_icon).setText(resId)
    }

    /**
     * set listener for icon click listener or text click listener
     *
     * @param listener [OperateListener] to set for input
     */
    fun setListener(listener: OperateListener) {
        this.listener = listener
    }

    /**
     * set input content and request focus
     */
    fun setInputContent(str: String) {
        // setText fires the attached watcher, so onTextChange and, for passwords, the strength
        // image update as if the user had typed.
        findViewById<AppCompatEditText>(R.id.multi_input_edit).setText(str)
        findViewById<AppCompatEditText>(R.id.multi_input_edit).requestFocus()
    }

    /**
     * set input type
     */
    fun setInputType(input: Int) {
        applyInputType(input)
    }

    /**
     * set a listener invoked when input text is changed
     */
    fun setOnTextChange(listener: () -> Unit) {
        onTextChange = listener
    }

    fun setTitle(newTitle: String) {
        title = newTitle
        findViewById<TextView>(R.id.multi_input_title)?.text = title
    }

    fun setTitleVisible(isVisible: Boolean) {
        if (isVisible) {
            findViewById<TextView>(R.id.multi_input_title).show()
        } else {
            findViewById<TextView>(R.id.multi_input_title).hide()
        }
    }
}
