/*
 * Shows spot-market trade areas as tabbed ViewPager pages, one list fragment per area, with
 * pull-to-refresh, a sort bar and favorites handling. The fragment owns one tradeAreas list that
 * the pager adapter reads directly, so every refill or sort changes that list in place and then
 * tells pages to reload or mark themselves stale. Data arrives through MarketViewModel LiveData:
 * areas come from MarketDataManager or a load, then collected symbols rebuild index 0 as the
 * favorites area and pick the page. Pages call back through providers and a pair listener, sharing
 * selectedTab, pendingPage and pendingTabSync with these handlers.
 */
package com.albera.bitmarket.biz.market.pairs

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.alsavo.bitmarket.R
import com.google.android.material.tabs.TabLayout
import com.albera.bitmarket.biz.market.data.MarketDataManager
import com.albera.bitmarket.biz.market.data.modle.TradeArea
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.bitmarket.biz.market.widget.MarketSortView
import com.albera.bitmarket.biz.market.widget.VerticalSwipeRefreshLayout
import com.albera.core.BaseApplication
import com.albera.core.event.LiveDataBus
import com.albera.core.ui.BaseFragment
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.TabSelectedListener

class MarketSpotFragment : BaseFragment() {

    /**
     * Position last reported by the tab listener and the key into pagerAdapter.fragments; it stays
     * 0 until a tab is selected.
     */
    private var selectedTab = 0
    private lateinit var viewModel: MarketViewModel
    private lateinit var pagerAdapter: MarketPagerAdapter
    /**
     * Set by loadFavorelist so the next switchPage call refreshes the favorites page in place
     * instead of moving the pager; switchPage clears it again.
     */
    private var pendingTabSync = false
    /**
     * Page index shared with the list fragments through the count provider; written by switchPage
     * and by provider calls with any value other than 1000, and -1 before either.
     */
    var pendingPage = -1

    /**
     * Single backing list for the adapter; every favorites path below treats index 0 as the
     * favorites area.
     */
    private val tradeAreas = ArrayList<TradeArea>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(MarketViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter receives this same tradeAreas instance, which is why later code mutates the
        // list instead of replacing it.
        pagerAdapter = MarketPagerAdapter(childFragmentManager, tradeAreas)
        requireView().findViewById<ViewPager>(R.id.market_spot_pager).adapter = pagerAdapter

        // Tabs are built from getPageTitle and rebuilt when the adapter is notified of changes.
        requireView().findViewById<TabLayout>(R.id.market_spot_tabs)
            .setupWithViewPager(requireView().findViewById(R.id.market_spot_pager))
        requireView().findViewById<TabLayout>(R.id.market_spot_tabs).tabGravity = TabLayout.GRAVITY_FILL
        requireView().findViewById<TabLayout>(R.id.market_spot_tabs).addOnTabSelectedListener(object : TabSelectedListener() {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    selectedTab = tab.position
                }
            }
        })

        requireView().findViewById<VerticalSwipeRefreshLayout>(R.id.market_spot_refresh).setOnRefreshListener {
            // With no areas yet a refresh starts a full load, and the spinner is stopped later by
            // the collected-state observer in loadData; otherwise only the visible page
            // resubscribes and the spinner stops at once.
            if (tradeAreas.isEmpty()) {
                viewModel.loadTradeMappings(getString(R.string.collection))
            } else {
                // This is null when the selected page has not been instantiated yet.
                val fragment = pagerAdapter.fragments[selectedTab]
                if (fragment != null) {
                    fragment.resubscribe()
                }
                requireView().findViewById<VerticalSwipeRefreshLayout>(R.id.market_spot_refresh).isRefreshing = false
            }
        }

        setupSortView()
        observeViewModel()
    }

    override fun getLayoutId(): Int = R.layout.market_spot_market

    /**
     * ViewPager adapter for trade area tab pages.
     */
    inner class MarketPagerAdapter(fm: FragmentManager, private val areas: List<TradeArea>) :
        FragmentPagerAdapter(fm) {

        /**
         * Pages are keyed by pager position, so selectedTab can be used as the key. A page is
         * missing until instantiateItem has provided it.
         */
        val fragments = SparseArray<MarketListFragment>()

        override fun getPageTitle(position: Int): String {
            val name = areas[position].coinName
            // The !! on localeConfig throws if it is null; for the zh_CN key the area named ALTS
            // gets a localized title, and every other name is returned unchanged.
            if (name == "ALTS" && BaseApplication.getInstance().localeConfig!!.localKey == "zh_CN") {
                return "创新区"
            }
            return name
        }

        override fun getCount(): Int = areas.size

        /**
         * Called only when FragmentPagerAdapter has no fragment for the position, so callbacks are
         * attached in instantiateItem instead.
         */
        override fun getItem(position: Int): Fragment {
            return MarketListFragment.newInstance(position, areas[position].coinName)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Restored pages come back without getItem, so every page is wired here.
            val fragment = super.instantiateItem(container, position) as MarketListFragment
            // The lookup reads the adapter's list at call time, so it sees areas added by later
            // refills.
            fragment.setTradeAreaProvider { index -> areas[index] }
            // 1000 only reads the current page without changing it
            fragment.setCountProvider { p ->
                if (p != 1000) pendingPage = p
                // For example p = 2 stores and returns 2, while p = 1000 returns whatever
                // pendingPage already holds, which is -1 before any switch.
                pendingPage
            }
            // A mapping toggles one pair's collected state and a list replaces the collection with
            // those symbols; one call may carry both.
            fragment.setOnPairSelectedListener { mapping, list ->
                if (mapping != null) {
                    toggleCollect(mapping)
                }
                if (list != null) {
                    syncSelectedSymbols(list)
                }
            }
            // Overwrites any earlier entry for the position, so each key holds the most recent
            // instance.
            fragments.put(position, fragment)
            return fragment
        }
    }

    private fun setupSortView() {
        (requireView().findViewById<MarketSortView>(R.id.market_spot_sort) as MarketSortView).setCallback(
            object : MarketSortView.OnSortListener {
                override fun onSort(sort: Int, order: Boolean) {
                    val currentFragment = pagerAdapter.fragments[selectedTab]
                    // The visible page is told to defer updates before the lists behind it are
                    // reordered.
                    currentFragment?.deferUpdates()

                    // 177: name, 178: v, 179: c, 180: fluctuation
                    var tc = Comparator<TradeMapping?> { s1, s2 ->
                        when (sort) {
                            // The name case dereferences with !!, so null entries throw here,
                            // while the v case counts null as 0.0.
                            177 -> if (order) s1!!.name.compareTo(s2!!.name) else s2!!.name.compareTo(s1!!.name)
                            178 -> {
                                val v1: Double = if (s1 != null && s1.v != "--") s1.v.toDouble() else 0.0
                                val v2: Double = if (s2 != null && s2.v != "--") s2.v.toDouble() else 0.0
                                if (order) v1.compareTo(v2) else v2.compareTo(v1)
                            }
                            179 -> {
                                val p1: Double = if (s1!!.c == "--") 0.0 else s1.c.toDouble()
                                val p2: Double = if (s2!!.c == "--") 0.0 else s2.c.toDouble()
                                if (order) p1.compareTo(p2) else p2.compareTo(p1)
                            }
                            180 -> {
                                val f1: Double = if (s1!!.fluctuation == "--") 0.0 else s1.fluctuation.toDouble()
                                val f2: Double = if (s2!!.fluctuation == "--") 0.0 else s2.fluctuation.toDouble()
                                if (order) f1.compareTo(f2) else f2.compareTo(f1)
                            }
                            else -> 0
                        }
                    }

                    // Every area is sorted, the favorites area included, not only the visible one.
                    for (ta in tradeAreas) {
                        if (ta.mappingList.isNotEmpty()) {
                            ta.mappingList.sortWith(tc)
                        }
                    }

                    // Walks each cached page once by index; nothing runs when no page exists, and
                    // the break after the last index ends the loop. The visible page reloads now,
                    // the others are flagged to reload later.
                    var i = 0
                    val size = pagerAdapter.fragments.size()
                    while (size > 0) {
                        val key = pagerAdapter.fragments.keyAt(i)
                        if (key == selectedTab) {
                            pagerAdapter.fragments[selectedTab]?.reloadPairs()
                        } else {
                            pagerAdapter.fragments[key]?.setRefreshRequested(true)
                        }
                        if (++i >= size) break
                    }
                }
            })
    }

    /**
     * Clears the favorites area and reloads the collections.
     */
    private fun loadFavorelist() {
        // Before areas exist there is no favorites slot to clear.
        if (tradeAreas.isEmpty()) return
        pendingTabSync = true
        // Favorites are emptied before the reload; the collectedSymbols observer refills them when
        // the result arrives.
        tradeAreas[0].mappingList.clear()
        viewModel.loadCollections()
    }

    /**
     * Loads trade areas from MarketDataManager, sorts them by volume and shows the second page.
     */
    private fun loadTradeAreas() {
        // This refills tradeAreas. The adapter holds this same list, so notifyDataSetChanged
        // picks up the new areas.
        tradeAreas.clear()
        // The areas and their mappings are the manager's own objects, so the sort below reorders
        // them in place.
        tradeAreas.addAll(MarketDataManager.getInstance().tradeAreas)
        requireView().findViewById<VerticalSwipeRefreshLayout>(R.id.market_spot_refresh).isRefreshing = false

        for (area in tradeAreas) {
            // Default order is volume descending with null and "--" counted as 0.0, so "5", "--",
            // "20" become "20", "5", "--".
            area.mappingList.sortWith(Comparator { s1, s2 ->
                val v1: Double = if (s1 != null && s1.v != "--") s1.v.toDouble() else 0.0
                val v2: Double = if (s2 != null && s2.v != "--") s2.v.toDouble() else 0.0
                v2.compareTo(v1)
            })
        }

        pagerAdapter.notifyDataSetChanged()
        // Jumps to the second page without animation; the collections result may then move to page
        // 0 through switchPage.
        requireView().findViewById<ViewPager>(R.id.market_spot_pager).setCurrentItem(1, false)
        viewModel.loadCollections()
    }

    private fun loadData() {
        val data = MarketDataManager.getInstance().tradeAreas
        // Cached areas are shown at once; otherwise the spinner is turned on and a load is
        // requested.
        if (!data.isEmpty()) {
            loadTradeAreas()
        } else {
            requireView().findViewById<VerticalSwipeRefreshLayout>(R.id.market_spot_refresh).isRefreshing = true
            viewModel.loadTradeMappings(getString(R.string.collection))
        }

        // The !! throws on a null value; true reloads areas from MarketDataManager, and the
        // spinner stops in either case.
        viewModel.getCollectedStateData().observe(viewLifecycleOwner) { fetched ->
            if (fetched!!) {
                loadTradeAreas()
            }
            requireView().findViewById<VerticalSwipeRefreshLayout>(R.id.market_spot_refresh).isRefreshing = false
        }
    }

    private fun observeViewModel() {
        viewModel.collectedSymbols.observe(viewLifecycleOwner) { symbols ->
            if (symbols!!.isEmpty()) {
                // With no collected symbols the pager moves to page 1, or, when pendingTabSync is
                // set, only favorites are refreshed.
                switchPage(1)
            } else {
                // Mark collected pairs and rebuild the favorites area
                var collectedArea: TradeArea? = null
                val favoriteList = ArrayList<TradeMapping>()
                for (ta in tradeAreas) {
                    // The favorites area is skipped in the scan so its own entries are not
                    // counted; only its presence is recorded.
                    if (ta.coinType == "collect_coin_type") {
                        collectedArea = ta
                        continue
                    }
                    for (tm in ta.mappingList) {
                        // Each mapping's flag is reset to match symbols; favoriteList keeps the
                        // first match in area order and drops equal duplicates.
                        if (symbols.contains(tm.symbol)) {
                            tm.isCollected = true
                            if (!favoriteList.contains(tm)) {
                                favoriteList.add(tm)
                            }
                        } else {
                            tm.isCollected = false
                        }
                    }
                }
                // The rebuilt list is written to index 0, not to collectedArea itself.
                if (collectedArea != null) {
                    tradeAreas[0].mappingList.clear()
                    tradeAreas[0].mappingList.addAll(favoriteList)
                }
                switchPage(0)
            }
        }

        viewModel.getCollect().observe(viewLifecycleOwner) { result ->
            if (result!!.size > 1) {
                Toast.makeText(activity, getString(R.string.add_success), Toast.LENGTH_SHORT).show()
                tradeAreas[0].mappingList.clear()
                tradeAreas[0].mappingList.addAll(result)
                pagerAdapter.fragments[0]?.showTradeArea()
            } else {
                val item = result[0]
                Toast.makeText(activity,
                    getString(if (!item.isCollected) R.string.delete_suc else R.string.add_success),
                    Toast.LENGTH_SHORT).show()

                if (item.isCollected) {
                    // An item already in favorites is not added again and causes no page switch.
                    if (!tradeAreas[0].mappingList.contains(item)) {
                        tradeAreas[0].mappingList.add(item)
                        switchPage(0)
                    }
                } else {
                    tradeAreas[0].mappingList.remove(item)
                    // The favorites page is refreshed now when it is visible, otherwise it is
                    // flagged to refresh later.
                    if (selectedTab == 0) {
                        pagerAdapter.fragments[0]?.showTradeArea()
                        if (tradeAreas[0].mappingList.size == 0) {
                            pagerAdapter.fragments[0]?.showTradeArea()
                        }
                    } else {
                        pagerAdapter.fragments[0]?.setRefreshRequested(true)
                    }
                }
            }
        }

        // Runs after both observers above are registered, so results of the first load are not
        // missed.
        loadData()

        // A favorite event refreshes the favorites page, and a login success clears and reloads
        // favorites through loadFavorelist.
        LiveDataBus.peekInstance()
            .getTypedChannel("event_key_favorite", Int::class)
            .observe(viewLifecycleOwner) { _ -> refreshCurrentList() }
        LiveDataBus.peekInstance()
            .getTypedChannel("event_key_login_success", Boolean::class)
            .observe(viewLifecycleOwner) { _ -> loadFavorelist() }
    }

    private fun syncSelectedSymbols(symbols: List<Int>) {
        val pairs = ArrayList<TradeMapping>()
        scan@ for (area in tradeAreas) {
            for (mapping in area.mappingList) {
                // A symbol found in several areas is kept once, from the first area scanned;
                // symbols [7, 9] with 7 in two areas give two pairs.
                if (symbols.contains(mapping.symbol) && pairs.none { it.symbol == mapping.symbol }) {
                    pairs.add(mapping)
                }
                // The scan of all areas ends once every symbol has been matched.
                if (pairs.size == symbols.size) break@scan
            }
        }
        // Logged-in users sync through the ViewModel and get favorites back via its LiveData;
        // otherwise symbols are stored locally and favorites are rebuilt and flagged here.
        if (UserSessionManager.isLoggedIn()) {
            viewModel.syncAllCollections(pairs)
        } else {
            viewModel.addLocalCollects(symbols)
            tradeAreas[0].mappingList.clear()
            tradeAreas[0].mappingList.addAll(pairs)
            for (pair in tradeAreas[0].mappingList) {
                pair.isCollected = true
            }
            pagerAdapter.fragments[0]?.showTradeArea()
        }
    }

    private fun toggleCollect(pair: TradeMapping) {
        // The current isCollected flag picks the request; the outcome returns through the
        // getCollect observer.
        if (pair.isCollected) {
            viewModel.removeCollect(pair)
        } else {
            viewModel.addCollect(pair)
        }
    }

    private fun switchPage(page: Int) {
        // A pending favorites reload keeps the current page and only refreshes or flags the
        // favorites page.
        if (pendingTabSync) {
            // After a favorites reload only the favorites page is refreshed, the current page is kept
            val favarite = selectedTab == 0
            if (favarite) {
                pagerAdapter.fragments[0]?.showTradeArea()
            } else {
                pagerAdapter.fragments[0]?.setRefreshRequested(true)
            }
            pendingTabSync = false
        } else {
            // Stored before the move so the count provider reports the target page.
            pendingPage = page
            requireView().findViewById<ViewPager>(R.id.market_spot_pager).setCurrentItem(page, true)
        }
    }

    private fun refreshCurrentList() {
        // Only the favorites page at key 0 is touched in either branch.
        val favarite = selectedTab == 0
        if (favarite) {
            pagerAdapter.fragments[0]?.showTradeArea()
        } else {
            pagerAdapter.fragments[0]?.setRefreshRequested(true)
        }
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle.
         */
        fun create(): MarketSpotFragment = MarketSpotFragment()
    }
}
