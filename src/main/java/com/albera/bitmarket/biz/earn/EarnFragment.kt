/*
 * Renders the earn section of the assets screen: a header with balance, fiat value and profit
 * totals, and a four-tab pager of holding lists. Totals come from an EarnViewModel shared with the
 * parent fragment. Its totalInfo result is cached in totalData and drawn by refreshAmounts, which
 * also applies the global show/hide flag from Provider. LiveDataBus channels carry commands in
 * (reload the lists, switch tab) and send signals out (turn the parent's swipe refresh on or off,
 * announce a visibility change). The pager adapter records each tab fragment it attaches so the
 * refresh methods can reach them.
 */
package com.albera.bitmarket.biz.earn

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.albera.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.account.assets.format.formatBalance
import com.albera.bitmarket.biz.account.assets.model.IndexPair
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.earn.bean.EarnInfoBean
import com.albera.bitmarket.biz.earn.bean.EarnTotalData
import com.albera.bitmarket.biz.earn.model.EarnViewModel
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.event.LiveDataBus
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseFragment
import com.albera.core.util.DecimalStrings
import com.albera.core.util.NumberFormatter
import com.albera.core.widget.FontIconTextView
import com.albera.core.widget.scroll.AppBarStateChangeListener

/**
 * 资产页-理财 Fragment
 */

class EarnFragment : BaseFragment() {
    /**
     * Each tab field is set when the pager adapter instantiates that page, whether built or
     * restored, so it stays null until then and every call goes through ?.
     */
    private var allTab: EarnHoldingTabFragment? = null
    private var flexibleTab: EarnHoldingTabFragment? = null
    private var fixedTab: EarnHoldingTabFragment? = null
    private var promotionsTab: EarnHoldingTabFragment? = null

    /**
     * Scoped to the parent fragment, so this fragment reads the same totals as the parent and its
     * other children; it stays null when there is no parent, and then no totals are ever observed
     * or fetched.
     */
    private var viewModel: EarnViewModel? = null

    /**
     * Last successful totals, kept so refresh can redraw the header after the visibility flag
     * changes without a new request.
     */
    private var totalData: EarnTotalData? = null

    override fun getLayoutId(): Int {
        return com.alsavo.bitmarket.R.layout.earn_frag
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val parent = parentFragment
        if (parent != null) {
            viewModel = ViewModelProvider(parent).get(EarnViewModel::class.java)
        }
        viewModel?.totalInfo?.observe(this, {
            onDataLoaded(it)
        })
        // Posting true at creation turns the parent's swipe refresh on; EarnAppBarListener then
        // switches it as the app bar expands or collapses.
        LiveDataBus.getInstance().getChannel("event_key_enable_assets_swipe_refresh").postValue(true)
        // Any value on this channel triggers a full reload: new totals through the view model plus
        // every tracked holding list.
        LiveDataBus.getInstance().getChannel("event_key_refresh_earn_list").observe(this, {
            onRefreshEarnList(it)
        })
        // pair.first is used as the tab index; see selectTab.
        LiveDataBus.getInstance().getTypedChannel("event_key_switch_earn_frag_tab", IndexPair::class).observe(this, {
            selectTab(it)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // The listener reports app bar state changes, so swipe refresh is on only while the header
        // is fully expanded and off when it is collapsed or mid-scroll.
        requireView().findViewById<AppBarLayout>(R.id.earn_appbarLayout_mall).addOnOffsetChangedListener(EarnAppBarListener())
    }

    private fun initViews(){
        val buyProduct = requireView().findViewById<View>(R.id.earn_buy_product)
        buyProduct.setAntiShakeClickListener {
            SensorsTracker.ProductTracker.trackGotoProduct("理财资产页面")
            val i = Intent(context, EarnProductActivity::class.java)
            startActivity(i)
        }

        val fragmentManager = childFragmentManager
        val tabTitles = resources.getStringArray(com.alsavo.bitmarket.R.array.account_earn_tab_titles)

        val assetAdapter = EarnsPagerAdapter(fragmentManager, tabTitles)
        requireView().findViewById<ViewPager>(R.id.earn_vp_container).apply {
            adapter = assetAdapter
            // Keeping every page alive stops the pager from destroying tabs, so the tab fields
            // keep pointing at live fragments and the refresh methods reach every tracked tab.
            offscreenPageLimit = assetAdapter.count
        }
        requireView().findViewById<TabLayout>(R.id.earn_tl_title).apply {
            // setupWithViewPager takes its labels from the adapter's getPageTitle, so the titles
            // array sets both the number of tabs and their text.
            setupWithViewPager(requireView().findViewById(R.id.earn_vp_container))
        }

        requireView().findViewById<FontIconTextView>(R.id.account_assets_earn_eye).setOnClickListener(this::onEyeClick)
        requireView().findViewById<TextView>(R.id.account_assets_history).setOnClickListener(this::onHistoryClick)
    }

    private fun onEyeClick(view: View) {
        // Flips the app-wide hide flag. This method does not redraw the amounts itself; they
        // change on the next refreshAmounts call.
        Provider.instance.setFunShow(!Provider.instance.isFunShow())
        LiveDataBus.getInstance().getChannel("event_key_refresh_assets_visible").postValue(Any())
    }

    private fun onHistoryClick(view: View) {
        EarnHistoryActivity.start(requireContext())
    }

    private fun onDataLoaded(res: Resource<*>){
        if (res.status == DataStatus.SUCCESS){
            // Only SUCCESS responses replace the cache, and other statuses leave the previous
            // totals on screen. A null response or null data sets totalData to null, and the
            // amounts then fall back to their zero defaults.
            val respond = res.data as BaseRespondModel<*>?
            totalData = (respond?.data as EarnInfoBean?)?.totalData
            refreshAmounts(totalData)
        }
    }

    private fun onRefreshEarnList(obj: Any?) {
        // The fetch result arrives through the totalInfo observer set in onCreate, which then
        // calls onDataLoaded.
        viewModel?.fetchTotalInfo()
        allTab?.loadDataList()
        flexibleTab?.loadDataList()
        fixedTab?.loadDataList()
        promotionsTab?.loadDataList()
    }

    /**
     * Redraws the totals from the cache without a network request and asks each tab to refresh its
     * own display.
     */
    fun refresh() {
        refreshAmounts(totalData)
        allTab?.refresh()
        flexibleTab?.refresh()
        fixedTab?.refresh()
        promotionsTab?.refresh()
    }

    /**
     * Reloads only the holding lists; the totals are left as they are.
     */
    fun refreshHoldingTabs() {
        allTab?.loadDataList()
        flexibleTab?.loadDataList()
        fixedTab?.loadDataList()
        promotionsTab?.loadDataList()
    }

    private fun selectTab(pair: IndexPair) {
        // An index outside the tab range makes getTabAt return null, so the call is ignored.
        requireView().findViewById<TabLayout>(R.id.earn_tl_title).getTabAt(pair.first)?.select()
    }

    private fun refreshAmounts(info: EarnTotalData?) {
        val provider = Provider.instance
        // The eye icon shows the "off" glyph while amounts are hidden.
        if (provider.isFunShow()) {
            requireView().findViewById<FontIconTextView>(R.id.account_assets_earn_eye).setText(com.alsavo.bitmarket.R.string.assets_icon_eye_off)
        } else {
            requireView().findViewById<FontIconTextView>(R.id.account_assets_earn_eye).setText(com.alsavo.bitmarket.R.string.assets_icon_eye)
        }
        requireView().findViewById<ThousandsView>(R.id.earn_balance_amount).text = if (provider.isFunShow()){
                "*******"
            }else{
                // Zero check: if the balance, after trailing and then leading zeros are removed,
                // equals "0", the fixed text 0.00 is shown. A missing balance takes the "0.00"
                // default and goes through the same check. Any other balance is cut to at most 8
                // decimals and then has its trailing zeros trimmed.
                if(DecimalStrings.stripLeadingZeros(DecimalStrings.trimTrailingZeros(info?.earnBalance ?: "0.00")) == "0"){
                    "0.00"
                }else{
                    DecimalStrings.trimTrailingZeros(NumberFormatter.limitDecimals(info?.earnBalance ?: "0.00", 8))
                }
        }
        // Fiat line: the local-currency sum is cut to 8 decimals, formatted for display and passed
        // through formatBalance, then followed by the currency symbol, which is blank when absent.
        requireView().findViewById<TextView>(R.id.earn_balance_amount_fiat).text = if (provider.isFunShow()){
            " ≈ *******"
        }else{
            " ≈ " + NumberFormatter.formatDisplayNumber(NumberFormatter.limitDecimals(info?.sumAssetsLocal ?: "0.00", 8)).formatBalance() + " " + (info?.currencySymbol ?: "")
        }
        requireView().findViewById<TextView>(R.id.earn_total_profit_amount).text = if (provider.isFunShow()){
            "+$ *******"
        }else{
            "+ " + NumberFormatter.addThousandsSeparator(NumberFormatter.limitDecimals(info?.totalProfitLocal
                ?: "0.00", 8)).formatBalance() + "  " + (info?.currencySymbol ?: "")
        }
        requireView().findViewById<TextView>(R.id.earn_yesterday_profit_amount).text = if (provider.isFunShow()){
            "+$ *******"
        }else{
            "+ " + NumberFormatter.addThousandsSeparator(NumberFormatter.limitDecimals(info?.yesterdayProfitLocal
                ?: "0.00", 8)).formatBalance() + "  " + (info?.currencySymbol ?: "")
        }
    }

    /**
     * Builds tabs by fixed position: 0 all, 1 flexible, 2 fixed, 3 promotions, each created from
     * the string passed to newInstance. Titles come from the resource array, so the array's order
     * must match these positions.
     */
    inner class EarnsPagerAdapter(fm: FragmentManager, private val titles: Array<String>) :
        FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // On first display the superclass calls getItem. After recreation it returns the
            // fragment the fragment manager already holds without calling getItem, so the fields
            // are also set here. The safe cast leaves a field null if the fragment is of another
            // type.
            val fragment = super.instantiateItem(container, position)
            when (position) {
                0 -> allTab = fragment as? EarnHoldingTabFragment
                1 -> flexibleTab = fragment as? EarnHoldingTabFragment
                2 -> fixedTab = fragment as? EarnHoldingTabFragment
                3 -> promotionsTab = fragment as? EarnHoldingTabFragment
            }
            return fragment
        }

        override fun getItem(position: Int): Fragment {
            return when(position){
                0 -> {
                    allTab = EarnHoldingTabFragment.newInstance("all")
                    allTab!!
                }
                1 -> {
                    flexibleTab = EarnHoldingTabFragment.newInstance("flexible")
                    flexibleTab!!
                }
                2 -> {
                    fixedTab = EarnHoldingTabFragment.newInstance("fixed")
                    fixedTab!!
                }
                3 -> {
                    promotionsTab = EarnHoldingTabFragment.newInstance("promotions")
                    promotionsTab!!
                }
                else -> {
                    // Positions past 3 get an "all" tab that no field tracks, so the refresh
                    // methods skip it.
                    EarnHoldingTabFragment.newInstance("all")
                }
            }
        }
    }

    /**
     * Nested rather than inner, so it holds no reference to the fragment and only posts to the
     * bus.
     */
    class EarnAppBarListener: AppBarStateChangeListener(){
        override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
            // Only the fully expanded state enables swipe refresh; collapsed, intermediate and
            // null states disable it.
            val enableRefresh = when(state){
                State.EXPANDED -> {
                    true
                }
                State.COLLAPSED -> {
                    false
                }
                else -> false
            }
            LiveDataBus.getInstance().getChannel("event_key_enable_assets_swipe_refresh").postValue(enableRefresh)
        }
    }
}
