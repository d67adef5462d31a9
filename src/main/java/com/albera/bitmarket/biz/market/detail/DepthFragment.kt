/*
 * Shows one market's order-book depth as buy and sell ladders, fed by depth messages from a shared
 * WebSocket client. The fragment listens only between onResume and onPause, and keeps messages
 * whose symbol and precision match its own. A matching message is drawn at once when the fragment
 * is visible. Otherwise it is stored in pendingResponse and drawn by refreshTask about a second
 * after setUserVisibleHint turns visibility back on. A popup built from the precision map lets the
 * user pick another precision, which is passed to DetailActivity and then used to filter later
 * messages.
 */
package com.albera.bitmarket.biz.market.detail

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.market.detail.util.MapConverter
import com.albera.bitmarket.net.ws.response.WsDepthResponse
import com.albera.bitmarket.net.ws.response.WsDepthResponse.DepthBean
import com.albera.bitmarket.widget.DepthView
import com.albera.bitmarket.widget.DepthView.DepthItem
import com.albera.core.network.ws.ResponseListener
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.network.ws.WsResponse
import com.albera.core.ui.BaseFragment
import com.albera.core.util.JsonUtil
import com.albera.core.util.NumberFormatter
import com.albera.core.widget.FontIconDrawableTextView
import kotlin.math.max
import kotlin.math.min

class DepthFragment : BaseFragment(), ResponseListener {

    companion object Factory {

        /**
         * The precision map is stored in the bundle as JSON because a Map cannot be put into a
         * Bundle directly, and onCreate parses it back with string keys.
         */
        fun create(symbol: Int, precisionMap: Map<Int, String>): DepthFragment {
            val fragment = DepthFragment()
            val arguments = Bundle()
            arguments.putInt("key_symbol", symbol)
            arguments.putString("key_precision_map", JsonUtil.toJson(precisionMap))
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Both ladders show at most this many rows, and the shared scale is summed over the same
     * number of rows.
     */
    private val depthLimit = 20

    private val handler = Handler()

    private var symbol: Int = 0
    private var precision: Int = 0
    private var precisionMap: Map<String, String>? = null

    private var visible: Boolean = false
    private var pendingResponse: WsDepthResponse? = null

    /**
     * Draws only the latest stored message, and updateDepth clears it afterwards, so a message
     * runs at most once even if it is posted again.
     */
    private var refreshTask: Runnable? = Runnable { pendingResponse?.also { updateDepth(it) } }

    private var popupWindow: PopupWindow? = null

    // Sums the amounts of the first `count` entries, walking inwards from both ends
    private fun sumTopAmounts(depthBeans: List<DepthBean>, count: Int): Double {
        val isOdd = count % 2 == 1
        // Example with count 5: loop is 3, so i=2 adds entry 2 twice, and the step below removes
        // one copy, leaving entries 0 to 4 each counted once; count 0 returns 0.0.
        val loop = if (isOdd) count / 2 + 1 else count / 2
        var total = 0.0
        for (i in 0 until loop) {
            total += depthBeans[i].amount.toDouble()
            total += depthBeans[count - i - 1].amount.toDouble()
        }
        if (isOdd) {
            total -= depthBeans[loop - 1].amount.toDouble()
        }
        return total
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map is parsed as sorted, so its first key is the starting precision chosen below; an
        // absent or empty map leaves precision at 0.
        arguments?.also {
            symbol = it.getInt("key_symbol")
            it.getString("key_precision_map")
                ?.let { json -> precisionMap = MapConverter.parseSortedMap(json) }
        }
        precisionMap?.takeIf { it.isNotEmpty() }?.also {
            precision = it.keys.first().toInt()
        }
    }

    override fun getLayoutId() = R.layout.market_depth

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FontIconDrawableTextView>(R.id.order_decimal).apply {
            // Shows the label for the current precision key, or an empty label when the map has no
            // such key.
            text = precisionMap?.get(precision.toString()) ?: ""
            setOnClickListener { showPrecisionPopup(it) }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing stops listening, so depth messages that arrive while paused are neither drawn
        // nor stored.
        WebSocketClient.getInstance().removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        WebSocketClient.getInstance().addListener(this)
    }

    private fun showPrecisionPopup(dView: View) {
        // The popup and its rows are built once and reused, so rows always reflect the map as it
        // was on the first click.
        if (null == popupWindow) {
            popupWindow = PopupWindow(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow?.isTouchable = true
            popupWindow?.isOutsideTouchable = true
            val inflater = LayoutInflater.from(activity)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow?.elevation = 20f
            }
            val view = inflater.inflate(R.layout.trading_pop_container, null, false) as LinearLayout
            precisionMap?.forEach {
                val itemView = inflater.inflate(R.layout.trading_decimal_item, view, false) as TextView
                itemView.text = it.value
                itemView.setOnClickListener { _ ->
                    // The selection counts as unchanged when the key is the current precision.
                    if (it.key != precision.toString()) {
                        (activity as DetailActivity).changePrecision(it.key.toInt())
                        // precision is updated here as well, so onResponse drops messages of the
                        // old precision from now on.
                        precision = it.key.toInt()
                        requireView().findViewById<FontIconDrawableTextView>(R.id.order_decimal).apply {
                            text = it.value
                        }
                    }
                    popupWindow?.dismiss()
                }
                view.addView(itemView)
            }
            popupWindow?.contentView = view
        }
        popupWindow?.showAsDropDown(dView, 0, 0)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visible = isVisibleToUser
        // Becoming visible schedules a redraw only when a message is waiting; hiding cancels any
        // redraw still queued.
        refreshTask?.also { task ->
            if (isVisibleToUser) {
                if (null != pendingResponse) {
                    handler.postDelayed(task, 1000)
                }
            } else {
                handler.removeCallbacks(task)
            }
        }
    }

    private fun updateBuyDepth(depthsBuy: List<DepthBean>, totalAmount: Double) {
        val items = mutableListOf<DepthItem>()
        var total = 0.0
        // Each row's fill is the running total divided by the shared scale; with amounts 2 and 3
        // and a scale of 10, the rows get 0.2 and 0.5.
        for (j in 0..(depthsBuy.size - 1)) {
            total += depthsBuy[j].amount.toDouble()
            val amount = NumberFormatter.abbreviateNumber(depthsBuy[j].amount)
            val price = NumberFormatter.addThousandsSeparator(depthsBuy[j].price)
            items.add(DepthItem(amount, price, total / totalAmount))
        }
        view?.findViewById<DepthView>(R.id.depth_buy)?.updateDepths(items, true)
    }

    private fun updateSellDepth(depthsSell: List<DepthBean>, totalAmount: Double) {
        val items = mutableListOf<DepthItem>()
        var total = 0.0
        for (j in 0..(depthsSell.size - 1)) {
            total += depthsSell[j].amount.toDouble()
            val amount = NumberFormatter.abbreviateNumber(depthsSell[j].amount)
            val price = NumberFormatter.addThousandsSeparator(depthsSell[j].price)
            // Unlike the buy side, price is passed before amount here.
            items.add(DepthItem(price, amount, total / totalAmount))
        }
        view?.findViewById<DepthView>(R.id.depth_sell)?.updateDepths(items, false)
    }

    private fun updateDepth(depthResponse: WsDepthResponse) {
        // A call made while hidden leaves pendingResponse untouched, so setUserVisibleHint can
        // still draw it later.
        if (!visible) {
            return
        }

        val depthsBuy = depthResponse.data.buys
        val depthsSell = depthResponse.data.sells

        val totalBuyCount = min(depthsBuy.size, depthLimit)
        val totalBuyAmount = sumTopAmounts(depthsBuy, totalBuyCount)
        val totalSellCount = min(depthsSell.size, depthLimit)
        val totalSellAmount = sumTopAmounts(depthsSell, totalSellCount)
        // Both sides use the larger total as their scale, so the side with the greater summed
        // amount reaches 1.0 on its last row and the other side stays below it.
        val totalAmount = max(totalBuyAmount, totalSellAmount)

        if (depthsBuy.isNotEmpty()) {
            // subList keeps the first depthLimit entries, matching the rows summed above; an empty
            // side clears its rows instead.
            if (depthsBuy.size > depthLimit) {
                updateBuyDepth(depthsBuy.subList(0, depthLimit), totalAmount)
            } else {
                updateBuyDepth(depthsBuy, totalAmount)
            }
        } else {
            view?.findViewById<DepthView>(R.id.depth_buy)?.resetRows()
        }
        if (depthsSell.isNotEmpty()) {
            if (depthsSell.size > depthLimit) {
                updateSellDepth(depthsSell.subList(0, depthLimit), totalAmount)
            } else {
                updateSellDepth(depthsSell, totalAmount)
            }
        } else {
            view?.findViewById<DepthView>(R.id.depth_sell)?.resetRows()
        }

        pendingResponse = null
    }

    override fun onResponse(response: WsResponse) {
        when (response.getString("subscribe")) {
            "depth" -> {
                response.parse(WsDepthResponse::class.java).also {
                    // A message with no data, or one for another symbol or precision, is recycled
                    // and dropped, and the early return skips the recycle at the end.
                    if (null == it?.data || it.symbol != symbol || it.precision != precision) {
                        response.recycle()
                        return
                    }
                    // Only the newest message is kept while hidden, because each one overwrites
                    // pendingResponse.
                    if (visible) {
                        updateDepth(it)
                    } else {
                        pendingResponse = it
                    }
                }
            }
        }
        // Every path that does not return early recycles the response exactly once here, including
        // subscriptions other than depth.
        response.recycle()
    }
}
