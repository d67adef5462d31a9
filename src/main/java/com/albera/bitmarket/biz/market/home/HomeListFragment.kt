/*
 * Shows a list of market pairs in one of two modes chosen by the type argument: a fixed set of top
 * symbols delivered through the parent's view model, or the leading pairs of a selected trade area
 * ranked by fluctuation. Rows are inflated into home_list_container, and symbolPositions maps each
 * symbol id to its row index so that WebSocket price pushes handled in onResponse can update the
 * matching row in place. The subscriptions array holds subscribe messages under positive keys and
 * their unsubscribe counterparts under negative keys. updateSubscriptions sends one set or the
 * other as the fragment resumes, pauses or switches lists. In the area mode a main-thread handler
 * re-sorts and rewrites the existing rows every five seconds while the fragment is resumed.
 */
package com.albera.bitmarket.biz.market.home

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.market.data.MarketDataManager
import com.albera.bitmarket.biz.market.data.Provider
import com.albera.bitmarket.biz.market.data.SubscribeMessageBuilder
import com.albera.bitmarket.biz.market.data.modle.Symbol
import com.albera.bitmarket.biz.market.data.modle.TopStarts
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.bitmarket.biz.market.data.modle.WSPrice
import com.albera.bitmarket.biz.market.detail.DetailActivity
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.network.ws.ResponseListener
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.network.ws.WsResponse
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.ws.WSBaseFragment
import com.albera.core.util.NumberFormatter
import com.albera.core.util.StringUtils
import com.albera.core.util2.visible
import kotlinx.android.synthetic.main.market_home_list.*
import kotlinx.android.synthetic.main.market_home_list_item.view.*

class HomeListFragment : WSBaseFragment(), ResponseListener {

    // Taken from the parent fragment's ViewModelProvider, so it is shared with the parent. It
    // stays null without a parent, and the top-coin list then never loads.
    private var viewModel: HomeViewModel? = null
    private lateinit var inflater: LayoutInflater
    private var popupWindow: PopupWindow? = null
    // Set in onResume and cleared in onPause. refreshPrices does nothing while it is false, which
    // also stops the five-second loop from rescheduling itself.
    private var resumed: Boolean = false
    // True only while refreshPrices rewrites rows. During that window onResponse still stores
    // incoming values in areaMappings but leaves the rows alone.
    private var updating: Boolean = false
    private val handler: Handler = Handler(Looper.getMainLooper())
    // Stays 161 when no arguments are supplied. 161 takes the top-coin path and any other value
    // takes the area path; 162 additionally ties the refresh timer to onResume and onPause.
    private var type: Int = 161
    // A single Runnable instance, so each caller can cancel a pending run with removeCallbacks
    // before posting a new one.
    private val refreshTask = Runnable { refreshList(this) }
    private val dataSource: SubscribeMessageBuilder = SubscribeMessageBuilder.obtain()
    // All pairs of the current area, kept sorted by fluctuation. onResponse writes live values
    // into these objects so the next refreshPrices sorts on fresh data.
    private val areaMappings: ArrayList<TradeMapping> = ArrayList()
    // Maps a symbol id to the index of its row in home_list_container. onResume and filterByArea
    // read an empty map as no rows built yet.
    private val symbolPositions: SparseIntArray = SparseIntArray()
    // Empty until filterByArea first runs. It is compared with the requested area to skip
    // rebuilding an unchanged list.
    private var currentArea: String = ""

    override fun getLayoutId(): Int = R.layout.market_home_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The same value that updateSubscriptions passes to WebSocketClient.send.
        userId = 65521

        parentFragment?.let {
            viewModel = ViewModelProvider(it).get(HomeViewModel::class.java)
        }

        if (arguments != null) {
            type = arguments!!.getInt("key_type")
        }
        inflater = LayoutInflater.from(requireContext())
        // The observer is bound to the fragment's lifecycle, so LiveData delivers only once the
        // fragment is started, which is after onViewCreated has made home_list_container
        // available.
        if (type == 161) {
            viewModel?.topStartsLiveData?.observe(this, Observer { resource: Resource<TopStarts> ->
                if (resource.status === DataStatus.SUCCESS) {
                    val topStarts = resource.data
                    if (topStarts != null) {
                        val symbols = topStarts.list
                        if (symbols != null) {
                            home_list_container.removeAllViews()
                            // Old symbols are unsubscribed before the keys are cleared. Clearing
                            // first would leave their unsubscribe messages unsent.
                            updateSubscriptions(false)
                            subscriptions.clear()
                            symbolPositions.clear()
                            home_list_container.removeAllViews()
                            var i = 0

                            // Each symbol gets one row with its position recorded and two messages
                            // stored: the 209 build under the id, sent on subscribe, and the 210
                            // build under the negated id, sent on unsubscribe. For id 7 the keys
                            // are 7 and -7; an id of 0 would give key 0, which updateSubscriptions
                            // never sends.
                            for (symbol: Symbol in symbols) {
                                val itemView: View = inflater.inflate(R.layout.market_home_list_item, home_list_container, false)
                                itemView.home_list_item_symbol_name.setText(symbol.symbolName)
                                // The row is filled inside runOnUiThread and skipped if the
                                // activity is gone. Only a negative fluctuation changes the badge
                                // here, and '--' is tested first because toFloat would throw on
                                // it.
                                Provider.instance.awaitMapping(symbol.symbolId) { mapping: TradeMapping? ->
                                    mapping?.let {
                                        activity?.runOnUiThread {
                                            itemView.home_list_item_price?.text = NumberFormatter.formatSmallNumber(it.c)
                                            itemView.home_list_item_rate?.text = String.format("%s %s", NumberFormatter.formatSmallNumber(NumberFormatter.formatDisplayNumber(it.rate)), it.sign)
                                            itemView.home_list_item_percent?.text = StringUtils.formatPercent(it.fluctuation)
                                            if ("--" != it.fluctuation && it.fluctuation.toFloat() < 0f) {
                                                itemView.home_list_item_percent?.setBackgroundResource(R.drawable.bg_red)
                                            }
                                        }
                                    }
                                }
                                itemView.setOnClickListener { view: View -> onTopCoinClick(symbol, this, view) }
                                home_list_container.addView(itemView)

                                symbolPositions.put(symbol.symbolId, i++)
                                subscriptions.put(symbol.symbolId, dataSource.buildPriceMessage(symbol.symbolId, 209))
                                subscriptions.put(symbol.symbolId * -1, dataSource.buildPriceMessage(symbol.symbolId, 210))
                            }
                        }
                    }
                    // Runs for every successful result, even when data or its list is null. In
                    // that case the previous subscriptions are kept and sent again.
                    updateSubscriptions(true)
                }
            })
        }
    }

    // Tracking needs the cached mapping for name, price and percent, so it is skipped when
    // Provider has none. The detail screen opens either way, using the symbol's own id and name.
    private fun onTopCoinClick(start: Symbol, fragment: HomeListFragment, view: View?) {
        val mapping = Provider.instance.findMappingBySymbol(start.symbolId)
        if (mapping != null) {
            SensorsTracker.TradeTracker.trackTradeSymbolClick(
                    "首页", "首页主流币", mapping.name, mapping.c,
                    StringUtils.formatPercent(
                            mapping.fluctuation
                    ).toString()
            )
        }
        DetailActivity.start(fragment.requireContext(), start.symbolId, start.symbolName)
    }

    override fun onDestroy() {
        super.onDestroy()
        Provider.instance.clearCallbacks()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        // Unsubscribing and removing the listener stop price pushes while paused, and onResume
        // restores both. Only type 162 cancels the timer here, but refreshPrices also stops
        // rescheduling once resumed is false.
        updateSubscriptions(false)
        WebSocketClient.getInstance().removeListener(this@HomeListFragment)
        if (type == 162) {
            handler.removeCallbacks(refreshTask)
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        WebSocketClient.getInstance().addListener(this@HomeListFragment)
        updateSubscriptions(true)
        if (type == 162) {
            // Cancels first so that a refresh already queued, for example by filterByArea, does
            // not run twice.
            handler.removeCallbacks(refreshTask)
            handler.postDelayed(refreshTask, 5000L)
            // Retries the current area when no rows were built earlier, for example when no trade
            // areas were loaded at view creation.
            if (symbolPositions.size() == 0) {
                // areaNames[0] is used when no area has been chosen yet.
                filterByArea(if (currentArea.isEmpty()) areaNames[0] else currentArea)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (type == 161) {
            // The result reaches the observer registered in onCreate.
            viewModel?.loadTopStarts()
            home_list_title.visible()
        } else {
            home_list_area.visible()
            home_list_area.text = areaNames[0]
            // The area path starts on the first area name, matching the label set just above.
            filterByArea(areaNames[0])
            home_list_area.setOnClickListener { v: View -> onAreaButtonClick(this, v) }
        }
    }

    override fun onResponse(response: WsResponse) {
        super.onResponse(response)
        val subscribe = response.getString("subscribe")
        // Only 'price' pushes are handled; any other response is just recycled at the end.
        if ("price" == subscribe) {
            val price = response.parse(WSPrice::class.java)
            // A missing payload recycles the response and returns before any state changes.
            val data = price?.data ?: run {
                response.recycle()
                return
            }

            // Every mapping for this symbol is updated, even one without a visible row, so the
            // next refreshPrices ranks with current values.
            for (mapping in areaMappings) {
                if (mapping.symbol == price.symbol) {
                    mapping.h = data.h
                    mapping.o = data.o
                    mapping.c = data.c
                    mapping.l = data.l
                    mapping.v = data.v
                    mapping.rate = data.rate
                    mapping.fluctuation = data.fluctuation
                }
            }
            if (updating) {
                return
            }
            // Symbols without a row map to -1. This covers pairs filtered out, pairs ranked beyond
            // the built rows, and symbols from the other list mode.
            val index = symbolPositions.get(price.symbol, -1)
            if (index == -1) {
                return
            }
            // With the view gone the container is null, so the bound becomes 0 and nothing is
            // written. The bound also guards an index beyond the current rows.
            if (index < (home_list_container?.childCount ?: 0)) {
                val view = home_list_container.getChildAt(index)
                view.home_list_item_price.text = NumberFormatter.formatSmallNumber(data.c)
                view.home_list_item_rate.text = String.format("%s %s", NumberFormatter.formatSmallNumber(NumberFormatter.formatDisplayNumber(data.rate)), data.sign)
                view.home_list_item_percent.text = StringUtils.formatPercent(data.fluctuation)
                // The badge is set to red or green on every push, so a sign change flips its
                // color.
                if (data.fluctuation.toFloat() < 0f) {
                    view.home_list_item_percent.setBackgroundResource(R.drawable.bg_red)
                } else {
                    view.home_list_item_percent.setBackgroundResource(R.drawable.bg_green)
                }
            }
        }
        response.recycle()
    }

    // Walks subscriptions by index and sends each message whose key sign matches the direction.
    // With keys -7 and 7, subscribe=true sends only the message under 7, and subscribe=false only
    // the one under -7.
    private fun updateSubscriptions(subscribe: Boolean) {
        val size = subscriptions.size()
        if (size > 0) {
            var i = 0
            while (i < size) {
                val key: Int = subscriptions.keyAt(i)
                val request = subscriptions[key]
                // Positive keys are sent when subscribing, negative keys when unsubscribing.
                if (subscribe && key > 0 || !subscribe && key < 0) {
                    if (request != null) {
                        WebSocketClient.getInstance().send(65521, request)
                    }
                }
                i++
            }
        }
    }

    // Returns early when the area is unchanged and rows exist. An empty row map forces a rebuild
    // even for the same area, which is how onResume retries.
    private fun filterByArea(areName: String) {
        if (currentArea == areName && symbolPositions.size() != 0) {
            return
        }
        // The pending refresh is cancelled and the old ticker unsubscribed before the subscription
        // keys are replaced below.
        handler.removeCallbacks(refreshTask)
        currentArea = areName
        updateSubscriptions(false)
        areaMappings.clear()
        val areas = MarketDataManager.getInstance().tradeAreas
        // Every area whose coinName matches contributes its pairs, so several matching areas would
        // all be listed together.
        for (arena in areas) {
            if (arena.coinName == areName) {
                areaMappings.addAll(arena.mappingList)
            }
        }

        // With no pairs for the area, the list is emptied and no refresh is scheduled.
        if (areaMappings.isEmpty()) {
            home_list_container.removeAllViews()
            symbolPositions.clear()
            subscriptions.clear()
            return
        }
        // Ranks pairs by largest fluctuation first; see compareByFluctuation.
        areaMappings.sortWith { m1: TradeMapping?, m2: TradeMapping? -> compareByFluctuation(m1, m2) }
        val size = areaMappings.size
        home_list_container.removeAllViews()
        symbolPositions.clear()
        if (size > 0) {
            var fetchIndex = 0
            for (i in 0 until size) {
                val mapping = areaMappings[i]
                val moneyThreshold = getThreshold(mapping.name)
                // A pair gets a row only if it is marked shown, fewer than ten rows exist, and its
                // v is '--' or above the threshold for its name. For example, a USDT pair with v
                // 4000 is skipped and one with v 6000 is listed. Because of the sort, the rows are
                // the highest-fluctuation pairs that pass.
                if (fetchIndex < 10 && mapping.isShow && ("--" == mapping.v || mapping.v.toFloat() > moneyThreshold)) {
                    val view = inflater.inflate(R.layout.market_home_list_item, home_list_container, false)
                    view.home_list_item_symbol_name.setText(mapping.name)
                    view.home_list_item_price.text = NumberFormatter.formatSmallNumber(mapping.c)
                    view.home_list_item_rate.text = String.format("%s %s",
                            NumberFormatter.formatSmallNumber(NumberFormatter.formatDisplayNumber(mapping.rate)), mapping.sign)
                    view.home_list_item_percent.text = StringUtils.formatPercent(mapping.fluctuation)
                    // '--' is tested before toFloat, which would throw on it, and such rows get
                    // the red badge. Other rows keep the layout's default background.
                    if ("--" == mapping.fluctuation || mapping.fluctuation.toFloat() < 0f) {
                        view.home_list_item_percent.setBackgroundResource(R.drawable.bg_red)
                    }
                    view.setOnClickListener { v: View -> onMappingItemClick(mapping, this, v) }
                    home_list_container.addView(view)
                    // Indexes count only listed pairs, so they match child positions in the
                    // container.
                    symbolPositions.put(mapping.symbol, fetchIndex++)
                }
            }
        }
        subscriptions.clear()
        // One ticker subscription covers the whole area. 'Ⓢ' is replaced, so 'USDⓈ' is sent as
        // 'USDT'. Keys 1 and -1 follow the same sign rule as the per-symbol keys.
        subscriptions.put(1, dataSource.buildTickerMessage(areName.replace("Ⓢ", "T"), 209))
        subscriptions.put(-1, dataSource.buildTickerMessage(areName.replace("Ⓢ", "T"), 210))
        updateSubscriptions(true)
        // Starts the refresh loop, which refreshPrices keeps alive by reposting itself.
        handler.postDelayed(refreshTask, 5000L)
    }

    // Names are matched in order, so one containing both 'USDT' and 'BTC' gets 5000. Names
    // matching none get Double.MAX_VALUE, so only a '--' v lets them pass.
    private fun getThreshold(symbolName: String): Double {
        return when {
            symbolName.contains("USDT") -> {
                5000.0
            }
            symbolName.contains("BTC") -> {
                0.15
            }
            symbolName.contains("ETH") -> {
                5.0
            }
            else -> {
                java.lang.Double.MAX_VALUE
            }
        }
    }

    private fun showAreaPopup() {
        // The popup is built on first use and then reused. Each item passes its index into
        // areaNames to onAreaSelected.
        if (popupWindow == null) {
            popupWindow = PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow!!.isTouchable = true
            popupWindow!!.isOutsideTouchable = true
            if (Build.VERSION.SDK_INT >= 21) {
                popupWindow!!.elevation = 20.0f
            }
            val container = inflater.inflate(R.layout.market_home_pop_container, home_list_root, false) as LinearLayout

            for (i in areaNames.indices) {
                val itemView = inflater.inflate(R.layout.market_home_pop_item, container, false) as TextView
                itemView.text = areaNames[i]
                itemView.setOnClickListener { view: View? -> onAreaSelected(this, i, view) }
                container.addView(itemView)
            }
            popupWindow!!.contentView = container
        }

        popupWindow!!.showAsDropDown(home_list_area, 0, 0)
    }

    // Re-ranks areaMappings and rewrites the existing rows in place rather than inflating new
    // ones, so the list never grows past what filterByArea built. With 7 rows, 9 qualifying pairs
    // fill all 7; with only 5 qualifying, rows 5 and 6 become GONE.
    private fun refreshPrices() {
        if (updating || !resumed) {
            return
        }

        // Set before any row changes, so onResponse does not write into a row that is being
        // reassigned.
        updating = true
        areaMappings.sortWith { m1: TradeMapping?, m2: TradeMapping? -> compareByFluctuationOnRefresh(m1, m2) }
        symbolPositions.clear()
        val size = areaMappings.size
        if (size > 0) {
            var fetchIndex = 0
            for (i in 0 until size) {
                val mapping = areaMappings[i]
                val moneyThreshold = getThreshold(mapping.name)
                val container = home_list_container
                // The indexOfKey check keeps one symbol from taking two rows if it appears twice
                // in areaMappings.
                if (fetchIndex < (container?.childCount ?: 0) && mapping.isShow && symbolPositions.indexOfKey(mapping.symbol) < 0 && ("--" == mapping.v || mapping.v.toFloat() > moneyThreshold)) {
                    val view = container!!.getChildAt(fetchIndex)
                    view.visibility = View.VISIBLE
                    view.home_list_item_symbol_name.setText(mapping.name)
                    view.home_list_item_price.text = NumberFormatter.formatSmallNumber(mapping.c)
                    view.home_list_item_rate.text = String.format("%s %s",
                            NumberFormatter.formatSmallNumber(NumberFormatter.formatDisplayNumber(mapping.rate)), mapping.sign)
                    view.home_list_item_percent.text = StringUtils.formatPercent(mapping.fluctuation)
                    if ("--" == mapping.fluctuation || mapping.fluctuation.toFloat() < 0f) {
                        view.home_list_item_percent.setBackgroundResource(R.drawable.bg_red)
                    } else {
                        view.home_list_item_percent.setBackgroundResource(R.drawable.bg_green)
                    }
                    // The listener is replaced because the row may now show a different pair.
                    view.setOnClickListener { v: View -> onMappingClick(mapping, this, v) }
                    symbolPositions.put(mapping.symbol, fetchIndex++)
                }
            }
            // Rows left over after the qualifying pairs run out are hidden, not removed, so a
            // later pass can reuse them with VISIBLE.
            for (j in fetchIndex until (home_list_container?.childCount ?: 0)) {
                home_list_container.getChildAt(j).visibility = View.GONE
            }
        }
        updating = false
        // Reschedules only after a full pass. The early return above ends the loop until onResume
        // or filterByArea posts again.
        handler.postDelayed(refreshTask, 5000L)
    }

    companion object {
        /**
         * This order sets the popup order and makes index 0 the default area.
         */
        private val areaNames = arrayOf("USDⓈ", "BTC", "ETH")

        /**
         * Stores the type under the key that onCreate reads back.
         */
        fun createInstance(type: Int): Fragment {
            val fragment = HomeListFragment()
            val bundle = Bundle()
            bundle.putInt("key_type", type)
            fragment.arguments = bundle

            return fragment
        }

        /**
         * Sorts descending, with null or '--' counted as 0. For '3.2' against '--', r1 is 3.2 and
         * r2 is 0, so compare(0, 3.2) is negative and the first pair sorts ahead. Zero-valued
         * pairs therefore sit between gains and losses.
         */
        private fun compareByFluctuation(m1: TradeMapping?, m2: TradeMapping?): Int {
            val r1 = if (m1 == null || "--" == m1.fluctuation) 0.0 else m1.fluctuation.toDouble()
            val r2 = if (m2 == null || "--" == m2.fluctuation) 0.0 else m2.fluctuation.toDouble()
            return java.lang.Double.compare(r2, r1)
        }

        /**
         * Gives the same ordering and is used by refreshPrices.
         */
        private fun compareByFluctuationOnRefresh(m1: TradeMapping?, m2: TradeMapping?): Int {
            val r1 = if (m1 == null || "--" == m1.fluctuation) 0.0 else m1.fluctuation.toDouble()
            val r2 = if (m2 == null || "--" == m2.fluctuation) 0.0 else m2.fluctuation.toDouble()
            return java.lang.Double.compare(r2, r1)
        }

        /**
         * Click handler for rows reassigned by refreshPrices. It tracks the pair's current name,
         * price and percent, then opens the detail screen.
         */
        private fun onMappingClick(mapping: TradeMapping, fragment: HomeListFragment, view: View?) {
            val formatPercent = StringUtils.formatPercent(mapping.fluctuation).toString()
            mapping.c.let {
                SensorsTracker.TradeTracker.trackTradeSymbolClick(
                        "首页", "首页涨幅榜", mapping.name, it,
                        formatPercent)
            }
            DetailActivity.start(fragment.requireContext(), mapping.symbol, mapping.name)
        }

        /**
         * Lets refreshTask reach refreshPrices through the fragment it captured.
         */
        private fun refreshList(fragment: HomeListFragment) {
            fragment.refreshPrices()
        }

        /**
         * Click handler for rows built by filterByArea, with the same tracking and navigation.
         */
        private fun onMappingItemClick(mapping: TradeMapping, fragment: HomeListFragment, v: View) {
            SensorsTracker.TradeTracker.trackTradeSymbolClick("首页", "首页涨幅榜", mapping.name, mapping.c, StringUtils.formatPercent(mapping.fluctuation).toString())
            DetailActivity.start(fragment.requireContext(), mapping.symbol, mapping.name)
        }

        private fun onAreaButtonClick(fragment: HomeListFragment, view: View) {
            fragment.showAreaPopup()
        }

        /**
         * The label updates first, then filterByArea, which skips the work if the area is
         * unchanged and rows exist, and then the popup closes.
         */
        private fun onAreaSelected(fragment: HomeListFragment, position: Int, view: View?) {
            fragment.home_list_area.text = areaNames[position]
            fragment.filterByArea(areaNames[position])
            fragment.popupWindow?.dismiss()
        }
    }
}
