/*
 * Shows one completed trade as a row: the market_complete_item layout is inflated into the view at
 * construction, and setData fills in the time, price and volume from a Complete and colors the
 * price by trade side.
 */
package com.albera.bitmarket.biz.market.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.alsavo.bitmarket.R
import com.albera.bitmarket.R as ModuleR
import com.albera.bitmarket.biz.market.data.modle.Complete
import com.albera.bitmarket.common.DateFormatter
import com.albera.bitmarket.widget.AutoSizeThousandsView
import com.albera.core.util.NumberFormatter
import com.albera.core.widget.DINTextVIew

class CompleteItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.market_complete_item, this, true)
    }

    /**
     * Each child is looked up by id on every call, so the same view can be rebound to another
     * Complete. The time keeps only hours, minutes and seconds.
     */
    fun setData(complete: Complete) {
        findViewById<DINTextVIew>(ModuleR.id.complete_item_time).text = DateFormatter.formatTime(complete.time, "HH:mm:ss")
        findViewById<AutoSizeThousandsView>(ModuleR.id.complete_item_price).text = NumberFormatter.formatSmallNumber(complete.price)

        // The buy color applies only when isBuy is exactly the string "0". Every other value gets
        // the sell color.
        if (complete.isBuy == "0") {
            findViewById<AutoSizeThousandsView>(ModuleR.id.complete_item_price).setTextColor(ContextCompat.getColor(context, R.color.color_buy))
        } else {
            findViewById<AutoSizeThousandsView>(ModuleR.id.complete_item_price).setTextColor(ContextCompat.getColor(context, R.color.color_sell))
        }

        findViewById<DINTextVIew>(ModuleR.id.complete_item_volume).text = complete.count

    }
}
