/*
 * Shows one open order as a list row. The constructor inflates the row layout, and setEntrust
 * fills in the order's type, side, pair, unit labels, price, quantity, filled percentage and
 * creation time from an EntrustOrder. bind sets the divider's visibility and then delegates to
 * setEntrust, while hideDivider and showDivider change only the divider. The cancel button passes
 * the order id and pair name to the callback stored by setCancelCallback, and every click is also
 * reported to the analytics helper.
 */
package com.albera.bitmarket.biz.trading.exchange

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.biz.trading.data.model.EntrustOrder
import com.albera.bitmarket.common.DateFormatter
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.util.StringUtils
import kotlinx.android.synthetic.main.trading_current_entrust_item.view.*

class EntrustItemView : FrameLayout {
    // Passes a defStyleAttr of 0 so that inflation happens only in the three-argument constructor.
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
        : super(context, attrs, defStyleAttr) {
        // attachToRoot is true, so the row's views become children of this FrameLayout, which is
        // where the synthetic view accessors used below look them up.
        LayoutInflater.from(context).inflate(R.layout.trading_current_entrust_item, this, true)
    }

    private var cancelCallback: ((String, String) -> Unit)? = null

    fun setCancelCallback(callback: (String, String) -> Unit) {
        cancelCallback = callback
    }

    @SensorsDataInstrumented
    private fun onCancelClick(entrust: EntrustOrder, view: View) {
        // If no callback has been set, the click does nothing here, but the analytics call below
        // still runs.
        cancelCallback?.invoke(entrust.entrustId.toString(), entrust.tradeMappingName)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    fun hideDivider() {
        entrust_item_divider.hide()
    }

    fun bind(entrust: EntrustOrder, divider: Boolean) {
        if (divider) {
            entrust_item_divider.show()
        } else {
            entrust_item_divider.hide()
        }

        setEntrust(entrust)
    }

    fun showDivider() {
        entrust_item_divider.show()
    }

    fun setEntrust(entrust: EntrustOrder) {
        // Only type codes 0 to 3 set a label. Any other code leaves the previous text and colour,
        // so a reused row can keep showing the last order's type.
        when (entrust.type) {
            0 -> {
                entrust_item_type.setText(R.string.trading_limit)
                entrust_item_type.setTextColor(ContextCompat.getColor(context, R.color.color_buy))
            }
            1 -> {
                entrust_item_type.setText(R.string.trading_market)
                entrust_item_type.setTextColor(ContextCompat.getColor(context, R.color.color_sell))
            }
            2 -> {
                entrust_item_type.setText(R.string.trading_only_maker)
                entrust_item_type.setTextColor(ContextCompat.getColor(context, R.color.color_buy))
            }
            3 -> {
                entrust_item_type.setText(R.string.trading_ioc)
                entrust_item_type.setTextColor(ContextCompat.getColor(context, R.color.color_buy))
            }
            else -> {
            }
        }

        // Only side 0 counts as buy. Every other value is shown as sell.
        if (entrust.side == 0) {
            entrust_item_side.setText(R.string.buy)
            entrust_item_side.setTextColor(ContextCompat.getColor(context, R.color.color_buy))
        } else {
            entrust_item_side.setText(R.string.sell)
            entrust_item_side.setTextColor(ContextCompat.getColor(context, R.color.color_sell))
        }

        entrust_item_symbol.text = entrust.tradeMappingName
        // The price label uses the trailing segment of the pair name as its unit, and the quantity
        // label uses the leading segment.
        entrust_item_label_price.text = context.getString(R.string.entrust_price_format, StringUtils.getTrailingSegment(entrust.tradeMappingName))
        entrust_item_label_quantity.text = context.getString(R.string.entrust_amount_format, StringUtils.getLeadingSegment(entrust.tradeMappingName))
        entrust_item_price.text = entrust.price
        entrust_item_quantity.text = entrust.size
        // For example, filledSize "0.25" and size "1" give 0.25 / 1 * 100 = 25, shown as "25%".
        // toInt truncates, so 33.9 becomes 33. If size is "0", the float division gives NaN (shown
        // as 0%) or infinity (shown as Int.MAX_VALUE).
        val progress: Int = (entrust.filledSize.toFloat() / entrust.size.toFloat() * 100).toInt()
        entrust_item_progress.text = "${progress}%"
        entrust_item_time.text = DateFormatter.formatTimeString(entrust.createTime.toString(), "MM/dd HH:mm:ss")
        // The listener captures this particular order, so each new call replaces the earlier
        // binding.
        entrust_item_cancel.setOnClickListener { view -> onCancelClick(entrust,view) }
    }
}
