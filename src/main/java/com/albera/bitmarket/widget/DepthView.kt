/*
 * Shows an order-book depth list as a vertical stack of inflated rows, each with a start label, an
 * end label and a colored bar whose width is a fraction of the view's width. Styled attributes set
 * the colors, bar side, row count and row height. onMeasure records the width, derives a row
 * height when none was given and creates the first rows. Callers then either resize the stack with
 * updateDepths or setDepthSize, or fill the existing rows in place with fillRows, setDepths,
 * clearRows and resetRows. Row clicks reach the listener only after fillRows has stored a start
 * label in the row's tag.
 */
package com.albera.bitmarket.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.albera.bitmarket.R
import com.albera.core.util.NumberFormatter
import kotlinx.android.synthetic.main.view_depth_item.view.*

class DepthView : LinearLayout {

    private var textSize = 12f
    private var startLabelColor = Color.GRAY
    private var endLabelColor = Color.GRAY
    private var barColor = Color.GREEN
    // 1 pins each row's bar to the start edge and 2 to the end edge; any other value leaves the
    // gravity the row layout already has.
    private var barSide = 1
    // onMeasure creates this many rows and divides the height by it; setDepthSize and resetRows
    // change it later, but updateDepths does not keep it in step with childCount.
    private var rowCount = 5
    // 0 means no height came from attributes, so onMeasure derives it once from the measured
    // height and keeps that value afterwards.
    private var rowHeight = 0f

    private lateinit var inflater: LayoutInflater

    private var heightPending: Boolean = false
    // Set on each onMeasure and 0 before the first one, so any bar sized earlier gets width 0.
    private var viewWidth: Int = 0

    // Row clicks are ignored while this is null.
    private var listener: ItemClickListener? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        // Attribute indices within R.styleable.DepthView
        context.obtainStyledAttributes(attrs, R.styleable.DepthView).apply {
            try {
                textSize =
                    getDimension(
                        6,
                        12f
                    )
                startLabelColor =
                    getColor(
                        5,
                        Color.GRAY
                    )
                endLabelColor = getColor(
                    3,
                    Color.GRAY
                )
                barColor =
                    getColor(
                        1,
                        Color.GREEN
                    )
                barSide = getInt(2, 1)
                rowHeight = getDimension(4, 0f)
                rowCount = getInt(0, 5)
            } finally {
                // The typed array must be recycled after reading even if a read throws, which is
                // why this sits in finally.
                recycle()
            }
        }

        inflater = LayoutInflater.from(context)

        if (rowHeight == 0f) {
            heightPending = true
        }

        orientation = VERTICAL
    }

    private fun getItemView(): View {
        // The row is inflated with this view as parent for its layout params but is not attached;
        // callers add it with their own LinearLayout params.
        return inflater.inflate(com.alsavo.bitmarket.R.layout.view_depth_item, this, false).apply {
            depth_start_label.setTextColor(startLabelColor)
            depth_end_label.setTextColor(endLabelColor)
            depth_bg.setBackgroundColor(barColor)

            // The bar sits in a FrameLayout, so gravity on its params decides which edge it grows
            // from as its width changes.
            val params = depth_bg.layoutParams as FrameLayout.LayoutParams
            if (barSide == 1) {
                params.gravity = Gravity.START
            } else if (barSide == 2) {
                params.gravity = Gravity.END
            }
            depth_bg.layoutParams = params

            // Nothing happens unless the start label has a tag; updateDepths never sets one, so
            // rows it fills stay unclickable until fillRows tags them. The listener is sent the
            // tag rather than the shown text, so it gets the label before formatting.
            setOnClickListener {
                val text = depth_start_label.tag
                if (text != null && listener != null) {
                    listener?.onItemClick(
                        depth_start_label.tag as CharSequence,
                        depth_end_label.text
                    )
                }
            }
        }
    }

    // Resizes the stack to one row per depth and fills it. Buy lists format the end label and show
    // the start label as is; sell lists do the reverse. With 3 rows and 5 depths, rows 0 to 2 are
    // updated and two rows are appended; with 7 rows and 5 depths, rows 0 to 4 are updated and
    // rows 6 and 5 are removed.
    fun updateDepths(depths: List<DepthItem>, buy: Boolean) {
        val count = childCount
        // Decimal places come from all depths, and rows appended below reuse that value.
        val len = minOf(childCount, depths.size)
        // Only the labels that get formatted are collected, so the decimal count fits the column
        // it is applied to.
        val prices = arrayListOf<String>()
        if (depths.isNotEmpty()) {
            var i = 0
            do {
                if (buy) {
                    prices.add(depths[i].endLabel)
                } else if (!buy) {
                    prices.add(depths[i].startLabel)
                }
            } while (++i < depths.size)
        }

        val decimal = NumberFormatter.maxDecimalPlaces(prices)
        // Only rows that already exist are updated here; len is 0 for an empty list, and every row
        // is then removed below.
        if (len > 0) {
            var i = 0
            do {
                val view = getChildAt(i)

                if (buy) {
                    view.depth_start_label.text = depths[i].startLabel
                    view.depth_end_label.text =
                        NumberFormatter.formatTinyDecimal(depths[i].endLabel, decimal)
                } else if (!buy) {
                    view.depth_start_label.text =
                        NumberFormatter.formatTinyDecimal(depths[i].startLabel, decimal)
                    view.depth_end_label.text = depths[i].endLabel
                }

                val barParams = view.depth_bg.layoutParams
                // depthPercent is used as a fraction of the width: 0.25 on a 400-pixel view gives
                // a 100-pixel bar.
                barParams.width =
                    (viewWidth * depths[i].depthPercent).toInt()
                view.depth_bg.layoutParams = barParams

            } while (++i < len)
        }

        if (count > depths.size) {
            val removeStart = minOf(childCount, depths.size)
            if (removeStart <= childCount - 1) {
                // Removing from the last index down keeps the lower indices valid while children
                // shift.
                for (i in childCount - 1 downTo removeStart step 1) {
                    removeView(getChildAt(i))
                }
            }
        } else if (count < depths.size) {
            val start = minOf(childCount, depths.size)
            if (start < depths.size) {
                // New rows take the whole rowHeight, which is still 0 if no height attribute was
                // set and onMeasure has not run yet.
                for (i in start until depths.size step 1) {
                    val view = getItemView().apply {
                        if (buy) {
                            depth_start_label.text = depths[i].startLabel
                            depth_end_label.text =
                                NumberFormatter.formatTinyDecimal(depths[i].endLabel, decimal)
                        } else if (!buy) {
                            depth_start_label.text =
                                NumberFormatter.formatTinyDecimal(depths[i].startLabel, decimal)
                            depth_end_label.text = depths[i].endLabel
                        }

                        val barParams = depth_bg.layoutParams
                        barParams.width = (viewWidth * depths[i].depthPercent).toInt()
                        depth_bg.layoutParams = barParams
                    }
                    addView(
                        view,
                        LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            rowHeight.toInt()
                        )
                    )
                }
            }
        }
    }


    // Fills the existing rows from the top and formats each start label to expectLength decimals;
    // no row is added or removed.
    fun setDepths(depths: List<DepthItem>, expectLength: Int) {
        fillRows(depths, 1, expectLength)
    }

    // Depth i goes to row i when order is 1 and to row childCount-1-i otherwise. With 5 rows, 2
    // depths and a reverse order, rows 4 and 3 are filled and rows 2 to 0 show "--". Depths beyond
    // the row count are dropped.
    fun fillRows(depths: List<DepthItem>, order: Int, expectLength: Int) {
        val len = depths.size
        val count = childCount
        if (count > 0) {
            var i = 0
            do {
                val view: View
                // order 1 fills the rows from the top
                if (order == 1) {
                    view = getChildAt(i)
                }
                // any other order fills the rows from the bottom
                else {
                    view = getChildAt(childCount - i - 1)
                }

                if (i < len) {
                    view.depth_start_label.text =
                        NumberFormatter.formatTinyDecimal(depths[i].startLabel, expectLength)
                    view.depth_start_label.tag = depths[i].startLabel // read back by the item click listener
                    view.depth_end_label.text = depths[i].endLabel

                    val barParams = view.depth_bg.layoutParams
                    barParams.width =
                        (viewWidth * depths[i].depthPercent).toInt()
                    view.depth_bg.layoutParams = barParams
                } else {
                    // Rows with no matching depth are blanked and their bar collapsed instead of
                    // being removed.
                    view.depth_start_label.text = "--"
                    view.depth_start_label.tag = ""
                    view.depth_end_label.text = "--"

                    val barParams = view.depth_bg.layoutParams
                    barParams.width = 0
                    view.depth_bg.layoutParams = barParams
                }
            } while (++i < count)
        }
    }

    fun clearRows() {
        val count = childCount
        if (count > 0) {
            var i = 0
            do {
                val view = getChildAt(i)

                // Rows already blank in both labels are skipped, so layoutParams, which request a
                // new layout when set, are only reassigned on rows that change.
                if (view.depth_start_label.text != "--" || view.depth_end_label.text != "--") {
                    view.depth_start_label.text = "--"
                    view.depth_start_label.tag = ""
                    view.depth_end_label.text = "--"

                    val barParams = view.depth_bg.layoutParams
                    barParams.width = 0
                    view.depth_bg.layoutParams = barParams
                }
            } while (++i < count)
        }
    }

    // With no rows at all nothing happens and rowCount is left unchanged.
    fun resetRows() {
        val count = childCount

        if (count < 1) {
            return
        }

        for (i in count - 1 downTo 1 step 1) {
            removeView(getChildAt(i))
        }

        // rowCount must follow the one remaining row, because setDepthSize counts from it, not
        // from childCount, when adding or removing rows.
        rowCount = 1
        val view = getChildAt(0)
        view.depth_start_label.text = "--"
        view.depth_start_label.tag = ""
        view.depth_end_label.text = "--"

        val barParams = view.depth_bg.layoutParams
        barParams.width = 0
        view.depth_bg.layoutParams = barParams
    }

    // Rows are created here only on a measure that finds no children, so later measures allocate
    // nothing.
    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = measuredWidth
        if (rowHeight == 0f) {
            // A 200-pixel height with 10 pixels of padding top and bottom and 5 rows gives (200 -
            // 20) / 5 = 36; the row params below subtract 2, leaving 34.
            rowHeight = (measuredHeight - paddingTop - paddingBottom) / rowCount.toFloat()
        }

        // Later measures find children and skip this, so a later change to the row count must add
        // or remove rows itself, as setDepthSize does.
        if (childCount == 0) {
            if (rowCount > 0) {
                var i = 0
                do {
                    addView(
                        getItemView(),
                        LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight.toInt() - 2)
                    )
                } while (++i < rowCount)
            }
        }
    }

    // Blanks every row, then adds or removes rows at the end until there are size of them. With
    // rowCount 5, size 8 adds three rows and size 3 removes rows 4 and 3. Both branches count from
    // rowCount, so it must equal childCount before the call.
    fun setDepthSize(size: Int) {
        clearRows()
        when {
            size > rowCount -> {
                val start = rowCount
                if (start < size) {
                    for (i in start until size step 1) {
                        addView(
                            getItemView(),
                            LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                rowHeight.toInt()
                            )
                        )
                    }
                }
            }
            size < rowCount -> {
                val removeStart = rowCount - 1
                if (size <= removeStart) {
                    for (i in removeStart downTo size step 1) {
                        removeView(getChildAt(i))
                    }
                }
            }
        }
        rowCount = size
    }

    // Equality and the hash cover all three fields, so two items with the same values are equal.
    class DepthItem(val startLabel: String, val endLabel: String, val depthPercent: Double) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DepthItem) return false

            if (startLabel != other.startLabel) return false
            if (endLabel != other.endLabel) return false
            if (depthPercent != other.depthPercent) return false

            return true
        }

        /**
         * The usual 31-multiplier combination over the fields that equals compares keeps the
         * hashes of equal items equal.
         */
        override fun hashCode(): Int {
            var result = startLabel.hashCode()
            result = 31 * result + endLabel.hashCode()
            result = 31 * result + depthPercent.hashCode()
            return result
        }

        override fun toString(): String {
            return "Depth(startLabel=$startLabel, endLabel=$endLabel, depthPercent=$depthPercent)"
        }
    }

    interface ItemClickListener {
        fun onItemClick(startText: CharSequence, endText: CharSequence)
    }

    /**
     * Wraps the lambda in an [ItemClickListener]
     **/
    fun setOnItemClickListener(listener: (CharSequence, CharSequence) -> Unit) {
        // Each call replaces the earlier listener, so only one is kept.
        this.listener = object : ItemClickListener {
            override fun onItemClick(startText: CharSequence, endText: CharSequence) {
                listener(startText, endText)
            }
        }
    }

    companion object
}
