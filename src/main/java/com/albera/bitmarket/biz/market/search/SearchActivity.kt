/*
 * Runs a market search screen: text typed into the input is sent to whichever of two result
 * fragments is shown, while popular pairs, recent history and favorite changes arrive as
 * SearchViewModel LiveData. onCreate must call initViews before loadInitialData, because the
 * observers and the text watcher rely on resultFragment and inflater, which are set there. The
 * flags searching and resultsAllowed decide what is visible: the first edit opens the result
 * panels and back closes them again. When a session user is not ready, typing only searches the
 * spot fragment. Favorite toggles are written into MarketDataManager's shared trade areas and
 * broadcast on the LiveDataBus, which in turn reloads the lists here.
 */
package com.albera.bitmarket.biz.market.search

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.market.data.MarketDataManager
import com.albera.bitmarket.biz.market.data.modle.SimpleTradMap
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.bitmarket.biz.market.detail.DetailActivity
import com.albera.core.ext.NumberUtil
import com.albera.core.ext.ViewUtils
import com.albera.core.event.LiveDataBus
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseActivity
import com.albera.core.widget.SimpleTextWatcher
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView
import kotlin.math.min

class SearchActivity : BaseActivity() {
    private lateinit var viewModel: SearchViewModel
    private lateinit var inflater: LayoutInflater
    /**
     * Identifier of the shown tab, where 240 is spot and 241 is futures. The same values serve as
     * fragment tags. Starting at 240 makes selectTab(240) return early until futures has been
     * selected once.
     */
    private var currentTab: Int = 240
    /**
     * Set by the first text change and cleared by onBackPressed. While it is true, the result
     * panels count as open.
     */
    private var searching: Boolean = false
    /**
     * Cleared when the session user exists but is not ready, either at startup or on the
     * pre-contract-account event. Nothing in this class sets it back to true.
     */
    private var resultsAllowed: Boolean = true
    /**
     * Target of every search and refresh call. It is assigned in initViews and replaced by
     * selectTab whenever the shown fragment changes.
     */
    private lateinit var resultFragment: OnSearchFragment

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.market_search)

        viewModel = ViewModelProvider(this)[SearchViewModel::class.java]

        initViews()

        loadInitialData()
    }

    private fun initViews() {
        inflater = LayoutInflater.from(this)

        // Each edit can open the panels, runs the query against the current fragment and toggles
        // the clear icon.
        findViewById<AppCompatEditText>(R.id.market_search_input).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    // Only the first change after opening, or after back, reveals the panels.
                    // Without results access, only the result container is shown and the group
                    // stays hidden.
                    if (!searching) {
                        searching = true
                        if (resultsAllowed) {
                            ViewUtils.show(findViewById<Group>(R.id.market_search_group))
                            ViewUtils.show(findViewById<FrameLayout>(R.id.market_search_result))
                        } else {
                            ViewUtils.show(findViewById<FrameLayout>(R.id.market_search_result))
                        }
                    }
                    if(searching) {
                        if(resultsAllowed) {
                            resultFragment.search(it.toString())
                        }else {
                            // without results access only the spot results are searched
                            if(resultFragment is ResultSpotFragment) {
                                resultFragment.search(it.toString())
                            }
                        }
                    }
                    // Clearing the text produces an empty editable, which hides the clear icon and
                    // sends an empty query to the fragment.
                    if(it.isEmpty()) {
                        ViewUtils.hide(findViewById<FontIconTextView>(R.id.market_search_clear))
                    }else {
                        ViewUtils.show(findViewById<FontIconTextView>(R.id.market_search_clear))
                    }
                }
            }
        })

        findViewById<TextView>(R.id.market_search_cancel).setOnClickListener {
            onBackPressed()
        }

        findViewById<FontIconTextView>(R.id.market_search_clear).setOnClickListener {
            // setText("") goes through the watcher above, so the fragment receives an empty search
            // and the clear icon is hidden.
            findViewById<AppCompatEditText>(R.id.market_search_input).setText("")
        }

        findViewById<TextView>(R.id.market_search_latest_clear).setOnClickListener {
            // Empties the on-screen list immediately, while the view model drops the stored
            // history.
            findViewById<LinearLayout>(R.id.market_search_latest_container).removeAllViews()
            viewModel.clearHistory()
            ViewUtils.hide(findViewById<TextView>(R.id.market_search_latest_clear))
        }

        findViewById<TextView>(R.id.market_search_spot).setOnClickListener {
            selectTab(240)
        }
        findViewById<TextView>(R.id.market_search_futures).setOnClickListener {
            selectTab(241)
        }

        // After the activity is recreated, the FragmentManager still holds both tagged fragments.
        // Reusing them avoids adding duplicates. Spot is made current, which matches currentTab
        // starting at 240 in the new instance.
        val restoredSpot = supportFragmentManager.findFragmentByTag("240")
        val restoredFutures = supportFragmentManager.findFragmentByTag("241")
        if (restoredSpot != null && restoredFutures != null) {
            resultFragment = restoredSpot as OnSearchFragment
            supportFragmentManager
                .beginTransaction()
                .hide(restoredFutures)
                .show(restoredSpot)
                .commit()
        } else {
            // On a fresh start, both fragments are added to the same container under their tags,
            // so selectTab can later find them by tag and only hide or show them.
            resultFragment = ResultSpotFragment.newInstance()
            supportFragmentManager
                .beginTransaction()
                .add(R.id.market_search_result, ResultFuturesFragment.newInstance(), "241")
                .add(R.id.market_search_result, resultFragment, "240")
                .commit()
        }
    }

    private fun loadInitialData() {
        // The observers are attached before the three loads begin.
        observeViewModel()

        viewModel.loadPopularTradMaps()
        viewModel.loadAllTradeMaps()
        viewModel.loadHistoryTradMaps()
    }

    private fun observeViewModel() {
        // Startup check: a user who is not ready gets resultsAllowed cleared and both result
        // panels hidden. With no user at all, nothing changes.
        UserSessionManager.getUser()?.let {
            if(!it.isReady) {
                resultsAllowed = false
                ViewUtils.hide(findViewById<Group>(R.id.market_search_group))
                ViewUtils.hide(findViewById<FrameLayout>(R.id.market_search_result))
            }
        }

        LiveDataBus.getInstance().getTypedChannel("event_key_pre_contract_account", Boolean::class).observe(this) {
            UserSessionManager.getUser()?.let { user ->
                if(!user.isReady) {
                    resultsAllowed = false
                    // If a search is already open, the container stays visible but is forced to
                    // the spot tab, since typed queries only reach the spot fragment without
                    // results access.
                    if(searching) {
                        ViewUtils.hide(findViewById<Group>(R.id.market_search_group))
                        ViewUtils.show(findViewById<FrameLayout>(R.id.market_search_result))
                        selectTab(240)
                    }else {
                        ViewUtils.hide(findViewById<Group>(R.id.market_search_group))
                        ViewUtils.hide(findViewById<FrameLayout>(R.id.market_search_result))
                    }
                }
            }
        }

        viewModel.historyTradMap.observe(this) { trades ->
            if (trades.isEmpty()) {
                findViewById<LinearLayout>(R.id.market_search_latest_container).removeAllViews()
                ViewUtils.hide(findViewById<TextView>(R.id.market_search_latest_clear))
            } else {
                renderHistory(trades)
            }
        }

        viewModel.popularTradMaps.observe(this) { data ->
            if (data.status != DataStatus.SUCCESS) {
                return@observe
            }
            val trades = data.data ?: return@observe
            // Caps the list at the six fixed slots. For example, nine trades fill slots 1 to 6,
            // while three trades fill slots 1 to 3 and leave slots 4 to 6 as the layout defines
            // them.
            val size = min(6, trades.size)
            if (size <= 0) {
                return@observe
            }
            // The list index picks the slot: index 0 goes to popular1, and so on up to index 5 for
            // popular6.
            trades.subList(0, size).forEachIndexed { index, item ->
                if (index == 0) {
                    bindPopularTrade(findViewById<TextView>(R.id.market_search_popular1), item)
                }
                if (index == 1) {
                    bindPopularTrade(findViewById<TextView>(R.id.market_search_popular2), item)
                }
                if (index == 2) {
                    bindPopularTrade(findViewById<TextView>(R.id.market_search_popular3), item)
                }
                if (index == 3) {
                    bindPopularTrade(findViewById<TextView>(R.id.market_search_popular4), item)
                }
                if (index == 4) {
                    bindPopularTrade(findViewById<TextView>(R.id.market_search_popular5), item)
                }
                if (index == 5) {
                    bindPopularTrade(findViewById<TextView>(R.id.market_search_popular6), item)
                }
            }
        }

        // Emitted after a favorite add or remove. The current fragment is refreshed, and the
        // shared trade areas are updated to match.
        viewModel.collectLiveData.observe(this) { item ->
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show()

            resultFragment.refresh()

            val tradeAreas = MarketDataManager.getInstance().tradeAreas
            var collectTmp: TradeMapping? = null
            // Area 0 is skipped. Within an area, the last mapping with a matching symbol wins, and
            // the loop stops at the first area that produced a match.
            for (i in tradeAreas.indices) {
                // the first area holds the favorites, the pair is looked up in the others
                if (i == 0) {
                    continue
                }
                tradeAreas[i].mappingList.forEach {
                    if (it.symbol == item.symbolId) {
                        it.isCollected = item.isCollected
                        collectTmp = it
                    }
                }
                if (collectTmp != null){
                    break
                }
            }

            // The found mapping is added to or removed from area 0 according to the new state. Its
            // symbol is then posted on event_key_favorite, which the observer below answers by
            // reloading.
            collectTmp?.let {
                if (item.isCollected) {
                    tradeAreas[0].mappingList.add(it)
                } else {
                    tradeAreas[0].mappingList.remove(it)
                }
                LiveDataBus.getInstance().getChannel("event_key_favorite").postValue(it.symbol)
            }
        }

        // Any favorite event, including the one posted above, reloads the full pair list and the
        // history so that collect icons stay current.
        LiveDataBus.getInstance().getTypedChannel("event_key_favorite", Int::class).observe(this) {
            viewModel.loadAllTradeMaps()
            viewModel.loadHistoryTradMaps()
        }

    }

    /**
     * Switches the tab styling and the shown fragment, then reruns the current text in the newly
     * shown fragment. Values other than 240 and 241 do nothing beyond creating an unused
     * transaction.
     */
    private fun selectTab(index: Int) {
        if (index == currentTab) {
            return
        }
        // The selected tab gets the primary color and selected text; the other tab gets the
        // secondary color and unselected text.
        if (index == 240) {
            findViewById<TextView>(R.id.market_search_spot).setTextColor(
                ContextCompat.getColor(this, R.color.color_primary)
            )
            findViewById<TextView>(R.id.market_search_spot).text = NumberUtil.selectedTabText(getString(R.string.market_spot))

            findViewById<TextView>(R.id.market_search_futures).setTextColor(
                ContextCompat.getColor(this, R.color.color_secondary)
            )
            findViewById<TextView>(R.id.market_search_futures).text = NumberUtil.unselectedTabText(getString(R.string.market_futures))
        } else if (index == 241) {
            findViewById<TextView>(R.id.market_search_futures).setTextColor(
                ContextCompat.getColor(this, R.color.color_primary)
            )
            findViewById<TextView>(R.id.market_search_futures).text = NumberUtil.selectedTabText(getString(R.string.market_futures))

            findViewById<TextView>(R.id.market_search_spot).setTextColor(
                ContextCompat.getColor(this, R.color.color_secondary)
            )
            findViewById<TextView>(R.id.market_search_spot).text = NumberUtil.unselectedTabText(getString(R.string.market_spot))
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (index == 240) {
            var spot = supportFragmentManager.findFragmentByTag("240")
            // If the tagged fragment is missing, it is created and added in the same transaction
            // that hides the old one. Otherwise the existing fragment is simply shown.
            if (spot == null) {
                spot = ResultSpotFragment.newInstance()
                transaction
                    .hide(resultFragment)
                    .add(R.id.market_search_result, spot, "240")
                    .show(spot)
                    .commit()
            } else {
                transaction
                    .hide(resultFragment)
                    .show(spot)
                    .commit()
            }
            resultFragment = spot as OnSearchFragment
            currentTab = index

            // rerun the current query in the newly shown results
            findViewById<AppCompatEditText>(R.id.market_search_input).text?.let {
                resultFragment.search(it.toString())
            }
        } else if (index == 241) {
            var futures = supportFragmentManager.findFragmentByTag("241")
            if (futures == null) {
                futures = ResultFuturesFragment.newInstance()
                transaction
                    .hide(resultFragment)
                    .add(R.id.market_search_result, futures, "241")
                    .show(futures)
                    .commit()
            } else {
                transaction
                    .hide(resultFragment)
                    .show(futures)
                    .commit()
            }
            resultFragment = futures as OnSearchFragment
            currentTab = index

            // rerun the current query in the newly shown results
            findViewById<AppCompatEditText>(R.id.market_search_input).text?.let {
                resultFragment.search(it.toString())
            }
        }
    }

    /**
     * Clicking a popular pair writes its name into the input. This fires the text watcher, which
     * opens the panels and searches. The click is also tracked.
     */
    private fun bindPopularTrade(view: TextView, item: SimpleTradMap) {
        ViewUtils.show(view)

        view.text = item.symbolName

        view.setOnClickListener {
            findViewById<AppCompatEditText>(R.id.market_search_input).setText(item.symbolName)

            SensorsTracker.SearchTracker.trackHotSearchClick(item.symbolName)
        }
    }

    /**
     * Rebuilds the history list from scratch on each emission, so rows are never duplicated.
     */
    private fun renderHistory(historyList: List<SimpleTradMap>) {
        findViewById<LinearLayout>(R.id.market_search_latest_container).removeAllViews()

        historyList.forEachIndexed { index, item ->
            val rootView = inflater.inflate(
                R.layout.market_search_item,
                findViewById<LinearLayout>(R.id.market_search_latest_container),
                false
            )
            rootView.findViewById<DINTextVIew>(R.id.market_search_trade_name).text = item.symbolName
            if (item.isCollected) {
                rootView.findViewById<FontIconTextView>(R.id.market_search_trade_collect)
                    .setTextColor(ContextCompat.getColor(rootView.context, R.color.color_primary))
            } else {
                rootView.findViewById<FontIconTextView>(R.id.market_search_trade_collect)
                    .setTextColor(ContextCompat.getColor(rootView.context, R.color.color_prompt))
            }

            // The row index is passed on as the position. Tracking adds one, so the first row is
            // reported as 1.
            rootView.setOnClickListener {
                openTradeDetail(index, "历史搜索", item)
            }

            // The icon color reflects isCollected: primary when collected, prompt when not.
            // Clicking the icon flips that state through the view model.
            rootView.findViewById<FontIconTextView>(R.id.market_search_trade_collect).setOnClickListener {
                toggleCollect(item)
            }

            findViewById<LinearLayout>(R.id.market_search_latest_container).addView(rootView)
        }

        ViewUtils.show(findViewById<TextView>(R.id.market_search_latest_clear))
    }

    /**
     * Records the pair in history, reports the click with a 1-based position and the given source,
     * then opens the detail screen with the pair's id and name.
     */
    fun openTradeDetail(position: Int, source: String, map: SimpleTradMap) {
        viewModel.addHistory(map)

        SensorsTracker.SearchTracker.trackSearchResultClick(source, position + 1, map.symbolName, map.isCollected)

        DetailActivity.start(this, map.symbolId, map.symbolName)
    }

    /**
     * Chooses removal or addition from the pair's current isCollected flag. The outcome comes back
     * through collectLiveData.
     */
    fun toggleCollect(map: SimpleTradMap) {
        val collect: Boolean = map.isCollected
        if (collect) {
            viewModel.removeCollection(map)
        } else {
            viewModel.addCollection2(map)
        }
    }

    /**
     * While searching, back only closes the result panels and resets searching, so the next edit
     * opens them again. Otherwise back behaves normally.
     */
    override fun onBackPressed() {
        if(searching) {
            searching = false
            ViewUtils.hide(findViewById<Group>(R.id.market_search_group))
            ViewUtils.hide(findViewById<FrameLayout>(R.id.market_search_result))
        }else {
            super.onBackPressed()
        }
    }
}
