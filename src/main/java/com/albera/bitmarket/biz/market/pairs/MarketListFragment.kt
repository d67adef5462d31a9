/*
 * Shows one trading area's pairs in a list and keeps their prices live over the shared WebSocket
 * client. The host supplies data through tradeAreaProvider and countProvider. filterPairs selects
 * rows into pairList, and rebuildIndex maps each symbol to its row. rebuildIndex also stores
 * subscribe and unsubscribe commands under positive and negative keys, and updateSubscriptions
 * sends one set or the other. updateState combines the activityCreated and visibleToUser flags to
 * attach or detach the fragment. Incoming price messages patch rows in place, or wait while
 * updates are deferred until reloadPairs. Position 0 keeps every row, and when it is empty a
 * recommendation child fragment is shown.
 */
package com.albera.bitmarket.biz.market.pairs

import android.os.Bundle
import android.util.SparseIntArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.market.data.SubscribeMessageBuilder
import com.albera.bitmarket.biz.market.data.modle.TradeArea
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.bitmarket.biz.market.data.modle.WSPrice
import com.albera.bitmarket.biz.market.detail.DetailActivity
import com.albera.core.ext.NumberUtil
import com.albera.core.ext.ViewUtils
import com.albera.core.network.ws.ResponseListener
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.network.ws.WsResponse
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.ws.WSBaseFragment
import com.albera.core.util.StringUtils

class MarketListFragment : WSBaseFragment(), ResponseListener,
    MarketListAdapter.PairActionListener {
    /**
     * Maps symbol to row index in pairList. It is replaced on every rebuildIndex, so it must be
     * rebuilt each time pairList is refilled, or prices would land on the wrong row.
     */
    private lateinit var indexCache: SparseIntArray
    private val pairList = ArrayList<TradeMapping>()
    /**
     * Stays 1 until onViewCreated reads the arguments. Position 0 skips filtering and gets
     * per-symbol subscriptions.
     */
    private var position = 1
    private var valuation = ""
    private var favoritePopup: PopupWindow? = null
    private lateinit var container: ViewGroup
    private var adapter: MarketListAdapter? = null
    private var updatesDeferred = false
    /**
     * Holds only the newest response while updatesDeferred is true; each new arrival overwrites
     * the previous one.
     */
    private var deferredResponse: WsResponse? = null
    private var tradeAreaProvider: ((Int) -> TradeArea)? = null
    private var countProvider: ((Int) -> Int)? = null
    /**
     * Called with (bean, null) when the favorite popup is tapped, and with (null, symbols) from
     * notifySymbols.
     */
    private var pairSelectedCallback: ((TradeMapping?, MutableList<Int>?) -> Unit)? = null

    private var activityCreated = false
    private var visibleToUser = false
    private var refreshRequested = false

    private val repository = SubscribeMessageBuilder.obtain()

    private var viewModel: MarketViewModel? = null

    override fun getLayoutId(): Int {
        return R.layout.market_trade_pairs
    }

    companion object {
        fun newInstance(position: Int, valuation: String): MarketListFragment {
            val fragment = MarketListFragment()
            val bundle = Bundle()
            bundle.putInt("key_position", position)
            bundle.putString("key_valuation", valuation)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Position 0 copies every mapping. Other positions keep a row only if isShow is true and its
     * volume is not zero; a "--" volume counts as kept when isShow is true. For example, v "0"
     * with isShow true is dropped, v "--" with isShow true is kept, and v "15" with isShow false
     * is dropped.
     */
    private fun filterPairs(tradeMappings: MutableList<TradeMapping>) {
        pairList.clear()
        if (position == 0) {
            pairList.addAll(tradeMappings)
        } else {
            val pairs = tradeMappings.filter {
                if (it.v == "--") {
                    return@filter it.isShow
                } else {
                    return@filter !(NumberUtil.toDouble(it.v) == 0.0 || !it.isShow)
                }
            }
            pairList.addAll(pairs)
        }
    }

    /**
     * Every caller passes pairList itself, so the cache size and the indices agree with the rows
     * the adapter shows.
     */
    private fun rebuildIndex(tradePairs: MutableList<TradeMapping>) {
        indexCache = SparseIntArray(pairList.size)
        tradePairs.forEachIndexed { index, pair ->
            indexCache.put(pair.symbol, index)
            // Each symbol stores its 209 command under +symbol and its 210 command under -symbol;
            // symbol 37 gives keys 37 and -37. Existing entries are overwritten, not removed.
            if (position == 0 || valuation == "ALTS") {
                subscriptions.put(
                    pair.symbol,
                    repository.buildPriceMessage(pair.symbol, 209)
                )
                subscriptions.put(
                    -pair.symbol,
                    repository.buildPriceMessage(pair.symbol, 210)
                )
            }
        }
        // Other areas that got no per-symbol entries use one area-wide pair of ticker commands
        // under keys 1 and -1.
        if (subscriptions.size() == 0 && position != 0) {
            subscriptions.put(1, repository.buildTickerMessage(valuation, 209))
            subscriptions.put(-1, repository.buildTickerMessage(valuation, 210))
        }
    }

    /**
     * Consumed by the next updateState, which runs showTradeArea once and then clears the flag.
     */
    fun setRefreshRequested(refresh: Boolean) {
        this.refreshRequested = refresh
    }

    /**
     * Runs from onActivityCreated and setUserVisibleHint. The fragment listens and subscribes only
     * once both flags are true; any other combination unsubscribes and detaches it.
     */
    private fun updateState() {
        if (refreshRequested) {
            showTradeArea()
            refreshRequested = false
        }

        if (activityCreated && visibleToUser) {
            refreshTradePairs()
            WebSocketClient.getInstance().addListener(this)
            updateSubscriptions(true)
        } else {
            updateSubscriptions(false)
            WebSocketClient.getInstance().removeListener(this)
        }
        if (position == 0 && pairList.isEmpty()) {
            view?.let {
                it.findViewById<FrameLayout>(R.id.market_container)?.let { mc ->
                    ViewUtils.show(mc)
                }
            }
        } else {
            view?.let {
                it.findViewById<FrameLayout>(R.id.market_container)?.let { mc ->
                    ViewUtils.hide(mc)
                }
            }
        }
    }

    /**
     * Works only for position 0. It reloads only when countProvider(1000) returns 0, and after
     * that reload it calls countProvider(-1).
     */
    private fun refreshTradePairs() {
        if (position != 0) {
            return
        }
        val countProvider = this.countProvider
        if (countProvider != null && countProvider(1000) == 0) {
            this.tradeAreaProvider?.invoke(position)?.let { tradeArea ->
                filterPairs(tradeArea.mappingList)
                rebuildIndex(pairList)
                adapter?.notifyDataSetChanged()
            }
            if (pairList.size == 0) {
                view?.let {
                    it.findViewById<FrameLayout>(R.id.market_container)?.let { mc ->
                        ViewUtils.show(mc)
                    }
                }
            } else {
                view?.let {
                    it.findViewById<FrameLayout>(R.id.market_container)?.let { mc ->
                        ViewUtils.hide(mc)
                    }
                }
            }
            countProvider.invoke(-1)
        }
    }

    /**
     * Subscribing sends the commands stored under positive keys, and unsubscribing sends those
     * under negative keys. Each one goes out with 65521, the same value onCreate assigns to
     * userId.
     */
    private fun updateSubscriptions(subscribe: Boolean) {
        val subsCount = subscriptions.size()
        if (subsCount > 0) {
            var i = 0
            // The subsCount > 0 guard makes keyAt(0) valid; the loop then visits each index up to
            // subsCount - 1 exactly once.
            while (true) {
                val key = subscriptions.keyAt(i)
                val cmd = subscriptions.get(key) as? String
                // With subscribe true, key 37 is sent and key -37 is skipped. A key of 0 is never
                // sent in either direction.
                val state = if (subscribe) key > 0 else key < 0
                if (state && cmd != null) {
                    WebSocketClient.getInstance().send(65521, cmd)
                }
                i += 1
                if (i >= subsCount) {
                    break
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activityCreated = true
        updateState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = 65521
        val fragment = parentFragment
        // viewModel exists only under a MarketSpotFragment parent; otherwise price updates skip
        // updateMapping.
        if (fragment != null && parentFragment is MarketSpotFragment) {
            viewModel = ViewModelProvider(fragment).get(MarketViewModel::class.java)
        }
    }

    override fun onPause() {
        super.onPause()
        // A fragment that is still visible stays listening and subscribed through pause, and
        // onResume sends its subscriptions again.
        if (!visibleToUser) {
            updateSubscriptions(false)
            WebSocketClient.getInstance().removeListener(this)
        }
    }

    override fun onResponse(response: WsResponse) {
        super.onResponse(response)
        // While deferred, responses are held instead of applied; reloadPairs replays the held one
        // after refilling the list.
        if (updatesDeferred) {
            deferredResponse = response
        } else {
            handlePriceUpdate(response)
        }
    }

    override fun onResume() {
        super.onResume()
        if (visibleToUser) {
            WebSocketClient.getInstance().addListener(this)
            updateSubscriptions(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        container = view as ViewGroup
        val arguments = arguments
        if (arguments != null) {
            position = arguments.getInt("key_position")
            valuation = arguments.getString("key_valuation", "").replace("Ⓢ", "T")
        }

        // The adapter and index are built only if setTradeAreaProvider was called before this
        // point. Without it, adapter stays null and every later notify call does nothing.
        this.tradeAreaProvider?.invoke(position)?.let { tradeArea ->
            filterPairs(tradeArea.mappingList)
            adapter = MarketListAdapter(pairList)
            adapter?.setOnPairActionListener(this@MarketListFragment)
            view.findViewById<RecyclerView>(R.id.market_pairs).layoutManager =
                LinearLayoutManager(activity)
            view.findViewById<RecyclerView>(R.id.market_pairs).adapter = adapter
            rebuildIndex(pairList)
        }
        // The tag used here is the one showTradeArea later looks up to reuse this child instead of
        // adding another.
        if (position == 0 && pairList.size == 0) {
            view.findViewById<View>(R.id.market_container).also {
                ViewUtils.show(it)
            }
            childFragmentManager.beginTransaction()
                .add(R.id.market_container, RecCoinsFragment(), "tag_recommend_fragment").commit()
        }
    }

    fun resubscribe() {
        if (position == 0) {
            // Position 0 rebuilds its per-symbol commands from the current rows before sending;
            // other positions resend what is stored.
            rebuildIndex(pairList)
        }
        updateSubscriptions(true)
    }

    fun setOnPairSelectedListener(block: (TradeMapping?, MutableList<Int>?) -> Unit) {
        pairSelectedCallback = block
    }

    fun setCountProvider(block: (Int) -> Int) {
        countProvider = block
    }

    fun setTradeAreaProvider(block: (Int) -> TradeArea) {
        tradeAreaProvider = block
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visibleToUser = isVisibleToUser
        updateState()
    }

    fun deferUpdates() {
        this.updatesDeferred = true
    }

    /**
     * Ends a deferUpdates period. It refilters, reindexes and redraws first, so the held response
     * is matched against the fresh index.
     */
    fun reloadPairs() {
        this.tradeAreaProvider?.invoke(position)?.let { tradeArea ->
            filterPairs(tradeArea.mappingList)
            rebuildIndex(pairList)
        }
        adapter?.notifyDataSetChanged()
        this.updatesDeferred = false
        this.deferredResponse?.let {
            handlePriceUpdate(this.deferredResponse!!)
            this.deferredResponse = null
        }
    }

    fun notifySymbols(symbols: MutableList<Int>) {
        pairSelectedCallback?.invoke(null, symbols)
    }

    fun showTradeArea() {
        // An empty mapping list still goes through filterPairs and rebuildIndex, which empties
        // pairList and the index, so later price messages are ignored.
        tradeAreaProvider?.invoke(position)?.let { validAreaData ->
            if (validAreaData.mappingList.size == 0) {
                filterPairs(validAreaData.mappingList)
                rebuildIndex(pairList)
                adapter?.notifyDataSetChanged()
                view?.let { v ->
                    v.findViewById<FrameLayout>(R.id.market_container)?.let {
                        ViewUtils.show(it)
                    }
                }
                // Adds the recommendation fragment if none is attached yet, otherwise calls
                // hideLoading on the existing one.
                childFragmentManager.findFragmentByTag("tag_recommend_fragment").apply {
                    if (this == null) {
                        childFragmentManager.beginTransaction().add(
                            R.id.market_container,
                            RecCoinsFragment(),
                            "tag_recommend_fragment"
                        ).commit()
                    } else {
                        (this as RecCoinsFragment).hideLoading()
                    }
                }
            } else {
                view?.let { v ->
                    v.findViewById<FrameLayout>(R.id.market_container)?.let {
                        ViewUtils.hide(it)
                    }
                }
                filterPairs(validAreaData.mappingList)
                rebuildIndex(pairList)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun handlePriceUpdate(response: WsResponse) {
        // Also ensures indexCache was built, since pairList is filled only alongside rebuildIndex.
        if (pairList.size == 0) {
            return
        }
        when (response.getString("subscribe")) {
            "price" -> {
                val price = response.parse(WSPrice::class.java) ?: return
                val pairSymbol = price.symbol
                val data = price.data ?: return
                // Returns -1 for unknown symbols. The range check also drops indices from an index
                // built for a longer list.
                val index = indexCache.get(pairSymbol, -1)
                if (index < 0 || index > pairList.size - 1) {
                    return
                }
                // Copies the new fields onto the row in place, so the adapter's shared list sees
                // them. For example, symbol 37 at index 4 updates pairList[4], passes it to the
                // view model and redraws only row 4.
                pairList[index].also { tp ->
                    tp.increase = data.increase
                    tp.fluctuation = data.fluctuation
                    tp.rate = data.rate
                    tp.sign = data.sign
                    tp.v = data.v
                    tp.c = data.c
                    viewModel?.updateMapping(tp)
                    adapter?.notifyItemChanged(index)
                }
            }
        }
        response.recycle()
    }

    /**
     * Records the click with a tracking label chosen by position, then opens the detail screen for
     * the symbol.
     */
    override fun onPairClick(map: TradeMapping) {
        val areaName = tradeAreaProvider?.invoke(position)?.coinName ?: ""
        SensorsTracker.TradeTracker.trackTradeSymbolClick(
            "市场行情",
            if (position == 0) "自选" else "${areaName}交易区",
            map.name,
            map.c,
            StringUtils.formatPercent(map.fluctuation).toString()
        )
        DetailActivity.start(requireActivity(), map.symbol, map.name)
    }

    override fun onPairLongClick(
        bean: TradeMapping,
        itemView: View,
        position: Int,
        location: IntArray
    ) {
        // The popup is inflated once and reused. On reuse, its label is reset for the current
        // bean, because it may still show the previous bean's text.
        var favoriteView: View?
        if (favoritePopup == null) {
            LayoutInflater.from(context).run {
                val v = inflate(R.layout.market_favorite, container, false)
                favoriteView = v
                if (bean.isCollected) {
                    v.findViewById<TextView>(R.id.market_favorite).setText(R.string.cancel_collect)
                }
            }
            favoritePopup = PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            favoritePopup?.run {
                isTouchable = true
                isOutsideTouchable = true
                isFocusable = false
                elevation = 20F
                contentView = favoriteView
            }
        } else {
            favoriteView = favoritePopup!!.contentView
            if (bean.isCollected) {
                favoriteView?.findViewById<TextView>(R.id.market_favorite)
                    ?.setText(R.string.cancel_collect)
            } else {
                favoriteView?.findViewById<TextView>(R.id.market_favorite)
                    ?.setText(R.string.collect_pair)
            }
        }

        // The listener is replaced on each long press, so the tap acts on the current bean. The
        // toggle itself is left to pairSelectedCallback.
        favoriteView?.setOnClickListener {
            // Tracking needs a name with a slash. "ABC/XYZ" passes "ABC" and "XYZ"; a name without
            // "/" skips tracking but still invokes the callback.
            bean.name.split("/").takeIf { it.size > 1 }?.let { names ->
                if (bean.isCollected) {
                    SensorsTracker.PageTracker.trackRemoveFavorite("市场行情", names[0], names[1], bean.name)
                } else {
                    SensorsTracker.PageTracker.trackAddFavorite("市场行情", names[0], names[1], bean.name)
                }
            }
            pairSelectedCallback?.invoke(bean, null)
            favoritePopup?.dismiss()
        }

        val locationArray = intArrayOf(0, 0)
        itemView.getLocationOnScreen(locationArray)

        var y = locationArray[1]
        val x = 0

        // The popup is anchored at x 0 and raised from the row's top by a third of the content's
        // measured width. A row top of 600 and a width of 300 give y 500. An unmeasured view
        // reports width 0, so the first popup opens at the row top.
        y -= favoriteView?.measuredWidth?.div(3) ?: 0
        favoritePopup?.showAtLocation(
            view?.findViewById<View>(R.id.market_pairs),
            Gravity.TOP,
            x,
            y
        )
    }
}
