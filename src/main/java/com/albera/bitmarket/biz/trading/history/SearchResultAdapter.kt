/*
 * Binds a list of TradeMapping rows to market_search_pair item views and acts on a tap according
 * to the type fixed at construction. Each bind writes the name, the formatted fluctuation, the
 * formatted c value and a buy or sell colour, then installs that row's click listener. The adapter
 * reads the list it was handed on every bind, so an owner that edits that list in place must call
 * notifyDataSetChanged afterwards.
 */
package com.albera.bitmarket.biz.trading.history

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.bitmarket.biz.market.detail.DetailActivity
import com.albera.bitmarket.widget.AutoSizeThousandsView
import com.albera.bitmarket.widget.SymbolNameView
import com.albera.core.util.StringUtils
import com.albera.core.util.NumberFormatter
import com.albera.core.widget.DINTextVIew

/**
 * results is read by position in onBindViewHolder and by size in getItemCount; any type other than
 * 177, 178 or 179 makes a tap do nothing beyond tracking.
 */
class SearchResultAdapter(private val results: List<TradeMapping>, private val type: Int) :
    RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder>() {

    inner class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(bean: TradeMapping) {
            itemView.findViewById<SymbolNameView>(R.id.market_symbol).text = bean.name
            itemView.findViewById<DINTextVIew>(R.id.market_percent).text =
                StringUtils.formatPercent(bean.fluctuation)
            itemView.findViewById<AutoSizeThousandsView>(R.id.market_symbol_price).apply {
                // c goes through addThousandsSeparator first, so formatSmallNumber receives the
                // already separated string rather than the raw value.
                val tmp = NumberFormatter.addThousandsSeparator(bean.c)
                text = NumberFormatter.formatSmallNumber(tmp)
            }
            // increase is compared through its string form, so only a value that prints as "1"
            // gets the buy colour; every other value gets the sell colour.
            if (bean.increase.toString() == "1") {
                itemView.findViewById<DINTextVIew>(R.id.market_percent)
                    .setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.color_buy))
            } else {
                itemView.findViewById<DINTextVIew>(R.id.market_percent)
                    .setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.color_sell))
            }
            // The listener is replaced on every bind because holders are recycled; the lambda
            // captures this bean, so a tap acts on the row currently shown.
            itemView.setOnClickListener { view -> this.onItemClick(this, bean, view) }
        }

        // 177 opens the market detail; 178 and 179 hand the chosen pair back to the calling activity
        @SensorsDataInstrumented
        private fun onItemClick(holder: SearchResultViewHolder, bean: TradeMapping, view: View) {
            when (type) {
                177 -> {
                    DetailActivity.start(holder.itemView.context, bean.symbol, bean.name)
                }

                178 -> {
                    // The cast requires the item view's context to be an Activity; the caller
                    // reads key_symbol_id here, but name and symbol in the 179 branch.
                    val activity = holder.itemView.context as Activity
                    val data = Intent().apply {
                        putExtra("key_symbol_id", bean.symbol)
                    }
                    activity.setResult(Activity.RESULT_OK, data)
                    activity.finish()
                }

                179 -> {
                    val activity = holder.itemView.context as Activity
                    val data = Intent().apply {
                        putExtra("name", bean.name)
                        putExtra("symbol", bean.symbol)
                    }
                    activity.setResult(Activity.RESULT_OK, data)
                    activity.finish()
                }

                else -> {}
            }
            // Tracking runs after the branch for every type, including the branches that have
            // already called finish.
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        holder.bind(results[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.market_search_pair, parent, false)
        return SearchResultViewHolder(view)
    }

    override fun getItemCount(): Int {
        return results.size
    }
}
