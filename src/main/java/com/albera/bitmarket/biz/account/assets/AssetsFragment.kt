/*
 * Shows the user's total asset balance with a show/hide toggle and hosts four pager tabs: spot,
 * contract, fiat and earn. Loads start on a login event, on becoming visible again, on
 * pull-to-refresh, on a pre-asset-coin bus event and on an OK result for request 101. loadAssets
 * fires several view-model requests, and the user-assets-info observer then stores the totals and
 * calls updateAssetsView. updateAssetsView pushes the totals to MainActivity and clears the
 * refreshing flag that blocks overlapping loads. Provider.isFunShow is the shared masking flag,
 * and the adapter keeps tab references so the eye toggle can notify each tab.
 */
package com.albera.bitmarket.biz.account.assets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.alsavo.bitmarket.R
import com.google.android.material.tabs.TabLayout
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.MainActivity
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.account.data.model.UserAssetsInfo
import com.albera.bitmarket.biz.earn.EarnFragment
import com.albera.bitmarket.biz.earn.model.EarnViewModel
import com.albera.bitmarket.biz.market.widget.VerticalSwipeRefreshLayout
import com.albera.bitmarket.biz.spot.SpotFragment
import com.albera.bitmarket.biz.trading.history.TradingCryptoHistoryActivity
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.BaseApplication
import com.albera.core.ext.ViewUtils
import com.albera.core.event.LiveDataBus
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseFragment
import com.albera.core.util.NumberFormatter
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView

/**
 * 我的资产 页面
 */
@Suppress("UNCHECKED_CAST")
class AssetsFragment : BaseFragment() {
    companion object {
        private val instance by lazy { AssetsFragment() }
    }

    /*
     标志当前是否在请求数据
     */
    private var refreshing = false
    /**
     * 收到请求码为101的成功结果后置为true
     */
    private var needsRefresh = false

    /**
     * Holds the asset requests and the user-assets-info result; it is assigned in onCreate before
     * any observer is attached.
     */
    private lateinit var mViewModel: AssetsViewModel
    private lateinit var mEarnViewModel: EarnViewModel

    // 基金交易
    private var spotFragment: SpotFragment? = null
    // 合约交易
    private var contractTabFragment: ContractTabFragment? = null
    // 法币交易
    private var fiatFragment: FiatFragment? = null
    // 赚币交易
    private var earnFragment : EarnFragment? = null

    // 总的资产信息
    private var totalBtc: String? = "0"
    private var totalLocal: String? = "0"
    /**
     * Starts from the app config rate until a successful response overwrites it, possibly with
     * null if the response lacks it.
     */
    private var currencySymbol: String? = MyApplication.getInstance().config.rate

    override fun getLayoutId() = R.layout.account_assets

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both view models are scoped to this fragment, so they outlive configuration changes but
        // not the fragment itself.
        mViewModel = ViewModelProvider(this).get(AssetsViewModel::class.java)
        mEarnViewModel = ViewModelProvider(this).get(EarnViewModel::class.java)

        // These observers use the fragment, not the view, as lifecycle owner, while every handler
        // reads views through requireView(), so they expect the view to exist whenever a value is
        // delivered.
        mViewModel.userAssetsInfoStateLiveData.observe(this, Observer { onAssetsLoaded(it) })
        LiveDataBus.getInstance().getTypedChannel("event_key_login_success", Boolean::class)
            .observe(this, Observer { onLoginChanged(it) })
        LiveDataBus.getInstance().getTypedChannel("event_key_enable_assets_swipe_refresh", Boolean::class)
            .observe(this, Observer { onSwipeEnabledChanged(it) })
        // Only the arrival of this event matters; the delivered index is not used when switching
        // tabs.
        LiveDataBus.getInstance().getTypedChannel("event_key_switch_earn_frag_tab", Int::class)
            .observe(this, { onSwitchEarnTab(it) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter and click listeners are set before the first balance render, so the eye icon
        // and totals match isFunShow from the start.
        setupViewPager()
        refreshBalanceView()

        // 启用下拉刷新
        requireView().findViewById<VerticalSwipeRefreshLayout>(R.id.assets_swipe_refresh).isEnabled = true
    }

    /**
     *  切换至赚币页面
     */
    private fun onSwitchEarnTab(index: Int?) {
        // Index 3 is the earn page, matching position 3 in AssetsPagerAdapter.getItem.
        requireView().findViewById<TabLayout>(R.id.assets_tabs).getTabAt(3)?.select()
    }

    @SuppressLint("SetTextI18n")
    private fun refreshBalanceView() {
        // isFunShow true means masked: asterisks replace the BTC total, the local total is hidden
        // and the eye-off icon is shown.
        if (Provider.getInstance().isFunShow) {
            requireView().findViewById<ThousandsView>(R.id.assets_total_btc).text = "*******"
            ViewUtils.hide(requireView().findViewById(R.id.assets_total_currency))
            requireView().findViewById<FontIconTextView>(R.id.assets_eye).setText(R.string.assets_icon_eye_off)
        } else {
            requireView().findViewById<ThousandsView>(R.id.assets_total_btc).text = totalBtc
            requireView().findViewById<DINTextVIew>(R.id.assets_total_currency).text =
                " ≈ $totalLocal $currencySymbol"
            requireView().findViewById<FontIconTextView>(R.id.assets_eye).setText(R.string.assets_icon_eye)
        }
        // Tied to the view lifecycle, so any value posted on this channel while the view lives
        // triggers loadAssets through onPreAssetCoin.
        LiveDataBus.getInstance().getChannel("event_key_pre_asset_coin")
            .observe(viewLifecycleOwner, ::onPreAssetCoin)
    }

    private fun onLoginChanged(loggedIn: Boolean) {
        if (loggedIn) {
            loadAssets()
        }
    }

    private fun onSwipeEnabledChanged(enabled: Boolean) {
        requireView().findViewById<VerticalSwipeRefreshLayout>(R.id.assets_swipe_refresh).isEnabled = enabled
    }

    private fun onAssetsLoaded(result: Resource<*>) {
        // The spinner stops for every status, failures included.
        requireView().findViewById<VerticalSwipeRefreshLayout>(R.id.assets_swipe_refresh).isRefreshing = false

        // Only a SUCCESS status with a non-null body is read. Otherwise the totals keep the "0"
        // set by loadAssets, and updateAssetsView still runs so the refreshing flag gets cleared.
        if (result.status == DataStatus.SUCCESS)
            (result.data as BaseRespondModel<UserAssetsInfo>?)?.also { respond ->
                if (respond.success) {
                    totalBtc = respond.data?.sumAssetsBtc
                    totalLocal = respond.data?.sumAssetsLocal
                    currencySymbol = respond.data?.currencySymbol
                } else {
                    // When the response reports failure, a toast is shown and the totals stay at
                    // "0".
                    ErrorResponseHandler.showErrorToast(respond, BaseApplication.getInstance())
                }
            }

        updateAssetsView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads each time a show/hide transaction makes this fragment visible again.
        if (!hidden) {
            loadAssets()
        }
    }

    private fun onPreAssetCoin(o: Any?) = loadAssets()

    @SuppressLint("SetTextI18n")
    private fun setupViewPager() {
        val adapter = AssetsPagerAdapter(childFragmentManager, resources.getStringArray(R.array.account_tab_titles))
        requireView().findViewById<ViewPager>(R.id.assets_pager).adapter = adapter
        // The limit equals the tab count, so all four pages stay alive and the stored tab
        // references stay usable for eye updates.
        requireView().findViewById<ViewPager>(R.id.assets_pager).offscreenPageLimit = adapter.count
        // Tab titles come from the adapter's getPageTitle.
        requireView().findViewById<TabLayout>(R.id.assets_tabs).setupWithViewPager(requireView().findViewById(R.id.assets_pager))
        requireView().findViewById<VerticalSwipeRefreshLayout>(R.id.assets_swipe_refresh).setOnRefreshListener {
            onSwipeRefresh()
        }
        requireView().findViewById<TextView>(R.id.assets_history).setOnClickListener(::onHistoryClick)
        requireView().findViewById<FontIconTextView>(R.id.assets_eye).setOnClickListener(::onEyeClick)
    }

    private fun onSwipeRefresh() {
        loadAssets()
        // Pull-to-refresh also asks the earn tab, if it has been created, to refresh its holding
        // tabs.
        earnFragment?.refreshHoldingTabs()
    }

    private fun onHistoryClick(v: View) {
        TradingCryptoHistoryActivity.start(requireContext())
    }

    private fun onEyeClick(v: View) {
        // Branches on the state before the flip: a masked state (true) reveals the values,
        // otherwise they are masked; the flag is inverted only after the views change.
        if (Provider.getInstance().isFunShow) {
            requireView().findViewById<ThousandsView>(R.id.assets_total_btc).text = totalBtc
            requireView().findViewById<DINTextVIew>(R.id.assets_total_currency).text =
                " ≈ ${NumberFormatter.addThousandsSeparator(totalLocal)} $currencySymbol"
            ViewUtils.show(requireView().findViewById(R.id.assets_total_currency))
            requireView().findViewById<FontIconTextView>(R.id.assets_eye).setText(R.string.assets_icon_eye)
        } else {
            requireView().findViewById<ThousandsView>(R.id.assets_total_btc).text = "*******"
            ViewUtils.hide(requireView().findViewById(R.id.assets_total_currency))
            requireView().findViewById<FontIconTextView>(R.id.assets_eye).setText(R.string.assets_icon_eye_off)
        }
        // Flipped before the child fragments are notified below, so any of them that reads the
        // flag sees the new state.
        Provider.getInstance().isFunShow = !Provider.getInstance().isFunShow

        // 通知各个Fragment眼睛状态的变化
        spotFragment?.refreshBalanceVisibility()
        // Pages that have not been created yet have null references and are skipped.
        contractTabFragment?.refreshBalanceVisibility()
        fiatFragment?.refreshBalanceVisibility()
        earnFragment?.refreshBalanceVisibility()
    }

    private fun loadAssets() {
        // Blocks overlapping loads. The flag is cleared only in updateAssetsView, which runs when
        // the user-assets-info result arrives.
        if (refreshing) {
            return
        }

        requireView().findViewById<VerticalSwipeRefreshLayout>(R.id.assets_swipe_refresh).isRefreshing = true
        // Totals reset to "0", so a failed response shows zeros rather than stale values.
        totalBtc = "0"
        totalLocal = "0"
        refreshing = true
        // The first load fetches the asset coin list; later loads only refresh balances.
        if (mViewModel.assetCoins.size == 0) {
            mViewModel.requestAssetCoins()
        } else {
            mViewModel.requestBalanceCoins()
        }
        mViewModel.requestContractCoins()
        mViewModel.requestCoinContractCoins()
        mViewModel.requestFiatCoins()
        // 请求赚币信息
        mEarnViewModel.fetchTotalInfo()
        // Only this request's result is observed here; it drives onAssetsLoaded and ends the
        // refresh cycle.
        mViewModel.requestUserAssetsInfo()
    }

    private fun updateAssetsView() {
        if (Provider.getInstance().isFunShow) {
            requireView().findViewById<ThousandsView>(R.id.assets_total_btc).text = "*******"
            ViewUtils.hide(requireView().findViewById(R.id.assets_total_currency))
            requireView().findViewById<FontIconTextView>(R.id.assets_eye).setText(R.string.assets_icon_eye_off)
        } else {
            requireView().findViewById<ThousandsView>(R.id.assets_total_btc).text = totalBtc
            requireView().findViewById<DINTextVIew>(R.id.assets_total_currency).text =
                " ≈ ${NumberFormatter.addThousandsSeparator(totalLocal)} $currencySymbol"
            requireView().findViewById<FontIconTextView>(R.id.assets_eye).setText(R.string.assets_icon_eye)
        }
        (activity as? MainActivity)?.updateAssets(totalBtc, totalLocal, needsRefresh)
        // needsRefresh reaches MainActivity as true only once, for the load following a
        // request-101 result, then resets.
        needsRefresh = false
        refreshing = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Example: an activity started with code 101 finishes with RESULT_OK. This sets
        // needsRefresh and reloads; if a load is already running, loadAssets returns early and the
        // flag rides on that pending result.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            needsRefresh = true
            loadAssets()
        }
    }

    /**
     * FragmentPagerAdapter keeps pages in childFragmentManager by position and calls getItem only
     * when no fragment exists yet for that position.
     */
    inner class AssetsPagerAdapter(fm: FragmentManager, private val titles: Array<String>) : FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int) = titles[position]

        override fun getCount() = titles.size

        /**
         * Each created page is stored in its field. Positions past 3 get a SpotFragment that is
         * not tracked.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    spotFragment = SpotFragment()
                    spotFragment!!
                }
                1 -> {
                    contractTabFragment = ContractTabFragment()
                    contractTabFragment!!
                }
                2 -> {
                    fiatFragment = FiatFragment()
                    fiatFragment!!
                }
                3 -> {
                    earnFragment = EarnFragment()
                    earnFragment!!
                }
                else -> SpotFragment()
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // After recreation, super can return a restored fragment without calling getItem, so
            // the references are captured again here; as? leaves null on a type mismatch.
            val item = super.instantiateItem(container, position)
            when (position) {
                0 -> spotFragment = item as? SpotFragment
                1 -> contractTabFragment = item as? ContractTabFragment
                2 -> fiatFragment = item as? FiatFragment
                3 -> earnFragment = item as? EarnFragment
            }
            return item
        }

    }
}
