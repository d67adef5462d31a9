/*
 * Binds each TradeMapping in the list to one row showing name, volume, percent change, price and a
 * converted price, coloring the percent by the increase flag. The list is used by reference, so
 * whoever changes it must call the matching notify method. The listener is read inside bind, so
 * rows bound before it is set get no click or long-press handlers. A long press reports the bean,
 * the row view, its bind-time position and the raw screen point where the press went down.
 */
package com.albera.bitmarket.biz.market.pairs

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.bitmarket.widget.PriceView
import com.albera.bitmarket.widget.SymbolNameView
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.NumberFormatter
import com.albera.core.util.StringUtils
import com.albera.core.widget.DINTextVIew

/**
 * pairs is the caller's own list, not a copy; the fragment clears and refills this same instance
 * before notifying.
 */
class MarketListAdapter(private val pairs: MutableList<TradeMapping>) :
    RecyclerView.Adapter<MarketListAdapter.MarketListViewHolder>() {

    /**
     * Stays null until setOnPairActionListener is called; each bind replaces the row's handlers
     * with ones that capture this listener and that row's bean.
     */
    private var listener: PairActionListener? = null

    override fun onBindViewHolder(holder: MarketListViewHolder, position: Int) {
        holder.bind(pairs[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarketListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.market_trade_pair, parent, false)
        return MarketListViewHolder(view)
    }

    fun setOnPairActionListener(listener: PairActionListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return pairs.size
    }

    interface PairActionListener {
        fun onPairClick(bean: TradeMapping)
        fun onPairLongClick(
            bean: TradeMapping,
            itemView: View,
            position: Int,
            location: IntArray
        )
    }

    inner class MarketListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("ClickableViewAccessibility")
        fun bind(bean: TradeMapping, position: Int) {
            itemView.findViewById<SymbolNameView>(R.id.market_symbol).setText(bean.name)
            itemView.findViewById<ThousandsView>(R.id.market_amount)
                .setText(NumberFormatter.addThousandsSeparator(bean.v))
            itemView.findViewById<DINTextVIew>(R.id.market_percent)
                .setText(StringUtils.formatPercent(bean.fluctuation))
            itemView.findViewById<PriceView>(R.id.market_symbol_price).setText(
                NumberFormatter.formatSmallNumber(
                    NumberFormatter.addThousandsSeparator(
                        bean.c
                    )
                )
            )
            // Converted price followed by a space and the rate string from the app config.
            itemView.findViewById<DINTextVIew>(R.id.market_price).text = String.format(
                "%s %s",
                NumberFormatter.formatSmallNumber(NumberFormatter.formatDisplayNumber(bean.rate)),
                MyApplication.getInstance().config.rate
            )
            // Only the exact string "0" picks the sell color; any other value, including an empty
            // string, picks the buy color.
            if (bean.increase == "0") {
                itemView.findViewById<DINTextVIew>(R.id.market_percent)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.color_sell))
            } else {
                itemView.findViewById<DINTextVIew>(R.id.market_percent)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.color_buy))
            }
            listener?.let { pairListener ->
                itemView.setOnClickListener(DebouncedClickListener({
                    pairListener.onPairClick(bean)
                }))
                // One array per bind, shared by the two handlers below: the touch handler stores
                // the ACTION_DOWN point and the long-click handler passes that same array on. For
                // example, a press at raw (240, 812) reaches onPairLongClick as [240, 812].
                val locationArray = intArrayOf(0, 0)
                itemView.setOnTouchListener { v, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            locationArray[0] = event.rawX.toInt()
                            locationArray[1] = event.rawY.toInt()
                        }
                    }
                    // Returning false leaves the event unconsumed, so the click and long-click
                    // handlers still receive it.
                    return@setOnTouchListener false
                }
                itemView.setOnLongClickListener { v ->
                    pairListener.onPairLongClick(bean, itemView, position, locationArray)
                    // Returning true consumes the long press, so no click follows it.
                    true
                }
            }

        }
    }

}
