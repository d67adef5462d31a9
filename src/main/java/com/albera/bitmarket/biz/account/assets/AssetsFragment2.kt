/*
 * Hosts a five-page assets screen (overview, spot, contract, fiat and earn pages) in a tabbed
 * ViewPager inside a swipe-to-refresh layout, and coordinates reloading their data. A refresh can
 * start from pull-to-refresh, the fragment being shown again, a successful login result or bus
 * events. startRefresh allows only one run at a time with a flag that is cleared when the user
 * assets info LiveData emits. loadData sends requests through two view models, and a pending flag
 * decides whether coin lists are also requested. Other bus events toggle the refresh gesture,
 * switch tabs and ask each page to redraw.
 */
package com.albera.bitmarket.biz.account.assets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.alsavo.bitmarket.R
import com.google.android.material.tabs.TabLayout
import com.albera.bitmarket.biz.account.assets.model.IndexPair
import com.albera.bitmarket.biz.earn.EarnFragment
import com.albera.bitmarket.biz.earn.model.EarnViewModel
import com.albera.bitmarket.biz.market.widget.VerticalSwipeRefreshLayout
import com.albera.bitmarket.biz.spot.SpotFragment
import com.albera.core.util.KeyboardUtils
import com.albera.core.util2.showRefreshIndicator
import com.albera.core.event.LiveDataBus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseFragment
import kotlinx.android.synthetic.main.account_assets_frag.*

class AssetsFragment2 : BaseFragment() {
    private lateinit var mViewModel: AssetsViewModel
    private lateinit var mEarnViewModel: EarnViewModel

    // Set under the lock in startRefresh and cleared only by the userAssetsInfoStateLiveData
    // observer; while it is true, further startRefresh calls return without sending requests.
    @Volatile
    private var refreshing = false

    // Set by the login-success and pre-asset-coin events; nothing here sets it back to false, so
    // once set every later loadData also requests coin lists.
    @Volatile
    private var loadPending = false
    private var returnedFromLogin = false
    // Only its size is read, as the offscreen page limit, which equals the five pages the adapter
    // maps.
    private val pageKeys = arrayOfNulls<String>(5)
    // The adapter and the event handlers use these same lazy instances, so handler calls go to the
    // objects placed in the pager.
    private val overviewFragment by lazy { OverviewFragment() }
    private val spotFragment by lazy { SpotFragment() }
    private val contractTabFragment by lazy { ContractTabFragment() }
    private val fiatFragment by lazy { FiatFragment() }
    private val earnFragment by lazy { EarnFragment() }

    private var defaultVisible  = true
    private fun startRefresh() {
        // Only one refresh at a time; the flag is cleared when the user assets info request finishes
        synchronized(this) {
            if (refreshing) {
                return
            }
            refreshing = true
        }
        (account_assets_swipe_refresh as VerticalSwipeRefreshLayout).isRefreshing =
            true
        loadData()
    }

    // With loadPending set, an empty assetCoins list (size 0) triggers requestAssetCoins; once
    // coins exist, for example 12 of them, only requestBalanceCoins runs.
    private fun loadData() {
        if (loadPending) {
            if (mViewModel.assetCoins.size == 0) {
                mViewModel.requestAssetCoins()
            } else {
                mViewModel.requestBalanceCoins()
            }
        }
        mViewModel.requestContractCoins()
        mViewModel.requestCoinContractCoins()
        mViewModel.requestFiatCoins()
        mEarnViewModel.fetchTotalInfo()
        // Only this request's LiveData ends the refresh, so if it never emits, the spinner stays
        // and refreshing stays true.
        mViewModel.requestUserAssetsInfo()
    }

    private fun stopRefreshing() {
        refreshing = false
    }

    @SuppressLint("SetTextI18n")
    private fun observeEvents() {
        // Login success sets loadPending before refreshing, so coin lists load for the now
        // logged-in user.
        LiveDataBus.getInstance().getTypedChannel<Boolean>("event_key_login_success", Boolean::class)
            .observe(viewLifecycleOwner) { login: Boolean ->
                if (login) {
                    loadPending = true
                    startRefresh()
                }
            }
        // Lets other screens turn the pull gesture on or off.
        LiveDataBus.getInstance().getTypedChannel<Boolean>(
            "event_key_enable_assets_swipe_refresh",
            Boolean::class
        ).observe(viewLifecycleOwner) { enabled: Boolean ->
                (account_assets_swipe_refresh as SwipeRefreshLayout).isEnabled =
                    enabled
            }
        // pair.first is used as the tab index; getTabAt returns null for an index out of range,
        // and then no tab is selected.
        LiveDataBus.getInstance().getTypedChannel<IndexPair>(
            "event_key_switch_earn_frag_tab",
            IndexPair::class
        ).observe(viewLifecycleOwner) { pair: IndexPair ->
                (account_assets_tabs as TabLayout).getTabAt(pair.first)?.select()
            }
        LiveDataBus.getInstance().getChannel("event_key_pre_asset_coin")
            .observe(viewLifecycleOwner) {
                loadPending = true
                startRefresh()
            }
        // Redraws every page from data already loaded; the earn page is refreshed only once its
        // view exists.
        LiveDataBus.getInstance().getChannel("event_key_refresh_assets_visible")
            .observe(viewLifecycleOwner) {
                overviewFragment.updateBalanceViews()
                spotFragment.notifyListChanged()
                contractTabFragment.refreshPages()
                fiatFragment.refreshList()
                if (earnFragment.view != null) earnFragment.refresh()
            }
    }

    @SuppressLint("SetTextI18n")
    private fun setupViewPager() {
        (account_assets_pager as ViewPager).adapter =
            Assets2PagerAdapter(
                childFragmentManager,
                resources.getStringArray(R.array.account_assets_tab_titles)
            )
        (account_assets_pager as ViewPager).offscreenPageLimit =
            pageKeys.size
        (account_assets_tabs as TabLayout).setupWithViewPager(
            account_assets_pager
        )
        (account_assets_pager as ViewPager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                private var currentPosition = 0
                private var previousPosition = 0

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    if (currentPosition != position) {
                        previousPosition = currentPosition
                        currentPosition = position
                    }
                }

                // When a swipe settles, hides the keyboard and clears focus in each page.
                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        KeyboardUtils.hideKeyboard(requireActivity())
                        (overviewFragment.view as? ViewGroup)?.clearFocus()
                        (spotFragment.view as? ViewGroup)?.clearFocus()
                        (contractTabFragment.view as? ViewGroup)?.clearFocus()
                        (fiatFragment.view as? ViewGroup)?.clearFocus()
                        (earnFragment.view as? ViewGroup)?.clearFocus()
                    }
                }
            })
        (account_assets_swipe_refresh as VerticalSwipeRefreshLayout).isEnabled =
            true
        (account_assets_swipe_refresh as VerticalSwipeRefreshLayout).setOnRefreshListener {
            startRefresh()
            earnFragment.refreshHoldingTabs()
        }
    }

    fun isDefaultVisible(): Boolean = defaultVisible
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 101 triggers a refresh.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            returnedFromLogin = true
            startRefresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel =
            ViewModelProvider(this)[AssetsViewModel::class.java]
        mEarnViewModel =
            ViewModelProvider(this)[EarnViewModel::class.java]
        // Registered in onCreate with the fragment as owner; any emission, success or failure
        // alike since the Resource is not inspected, hides the spinner and allows the next
        // refresh.
        mViewModel.userAssetsInfoStateLiveData.observe(this) { resource: Resource<*> ->
            (account_assets_swipe_refresh as VerticalSwipeRefreshLayout).isRefreshing =
                false
            stopRefreshing()
        }
    }

    // Each time the fragment is shown again, a refresh starts, unless one is already running.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            startRefresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
        observeEvents()
        account_assets_swipe_refresh.showRefreshIndicator()
    }

    inner class Assets2PagerAdapter(
        fm: FragmentManager,
        private val titles: Array<String>
    ) : FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): String  = titles[position]

        override fun getCount(): Int = titles.size


        /**
         * Positions 0 to 4 return the shared instances; any further title gets a fresh
         * OverviewFragment.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> overviewFragment
                1 -> spotFragment
                2 -> contractTabFragment
                3 -> fiatFragment
                4 -> earnFragment
                else -> OverviewFragment()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.account_assets_frag

    companion object {
        /**
         * One lazily created instance shared by all callers.
         */
        val instance: AssetsFragment2 by lazy { AssetsFragment2() }

    }
}
