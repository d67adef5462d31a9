/*
 * Hosts the market page's spot and futures child fragments in one container. It switches between
 * them by hiding and showing rather than replacing, so each keeps its state. Every child is tagged
 * with its class name, which lets the lazy fields pick up instances that childFragmentManager
 * restored instead of creating new ones. onViewCreated must run first: it sets mCurrentFragment,
 * which switchTab and onHiddenChanged read, and it wires the tab clicks to switchTab. The futures
 * tab is hidden whenever the session user exists but is not ready.
 */
package com.albera.bitmarket.biz.market.pairs

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.market.search.SearchActivity
import com.albera.bitmarket.flutter.FlutterProjectPlugin
import com.albera.core.ext.NumberUtil
import com.albera.core.ext.ViewUtils
import com.albera.core.event.LiveDataBus
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseFragment
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.FontIconTextView

class MarketFragment : BaseFragment() {

    companion object {

    }

    private lateinit var mCurrentFragment: BaseFragment
    /**
     * Looked up by tag first, so a fragment restored after recreation is reused; create runs only
     * when none is found.
     */
    private val mMarketSpotFragment by lazy {
        childFragmentManager.findFragmentByTag(MarketSpotFragment::class.java.name) as? MarketSpotFragment
            ?: MarketSpotFragment.create()
    }
    private val mMarketFuturesFragment by lazy {
        childFragmentManager.findFragmentByTag(MarketFuturesFragment::class.java.name) as? MarketFuturesFragment
            ?: MarketFuturesFragment.newInstance()
    }

    /**
     * 224 selects spot and 225 selects futures in switchTab; the start value matches onViewCreated
     * showing spot first.
     */
    private var currentTab: Int = 224

    override fun getLayoutId(): Int = R.layout.market_mapping

    private fun switchTab(route: Int) {
        // Re-selecting the active tab builds no transaction and leaves the styling as it is.
        if (route == currentTab) {
            return
        }
        // Each branch gives the chosen label color_primary and the other color_secondary, then
        // yields its fragment. Any other route yields null, which leaves styling, child and
        // currentTab unchanged.
        val targetFragment: BaseFragment? = when (route) {
            224 -> {
                requireView().findViewById<TextView>(R.id.market_spot).apply {
                    setTextSize(20f)
                    setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_primary
                        )
                    )
                    setText(NumberUtil.selectedTabText(getString(R.string.market_spot)))
                }

                requireView().findViewById<TextView>(R.id.market_futures).apply {
                    setTextSize(20f)
                    setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_secondary
                        )
                    )
                    setText(NumberUtil.selectedTabText(getString(R.string.market_futures)))
                }
                mMarketSpotFragment
            }

            225 -> {
                requireView().findViewById<TextView>(R.id.market_futures).apply {
                    setTextSize(20f)
                    setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_primary
                        )
                    )
                    setText(NumberUtil.selectedTabText(getString(R.string.market_futures)))
                }
                requireView().findViewById<TextView>(R.id.market_spot).apply {
                    setTextSize(20f)
                    setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.color_secondary)
                    )
                    setText(NumberUtil.selectedTabText(getString(R.string.market_spot)))
                }
                mMarketFuturesFragment
            }

            else -> {
                null
            }
        }
        targetFragment?.let {
            // Read before the transaction. A fragment already found by tag only needs showing;
            // otherwise it is added under its class-name tag so later lookups find it.
            val isAdd = childFragmentManager.findFragmentByTag(it::class.java.name) == null
            // The previous child is hidden, not removed, so switching back keeps its state.
            childFragmentManager.beginTransaction().also { ft ->
                ft.hide(mCurrentFragment)
                if (isAdd) {
                    ft.add(R.id.market_container, it, it::class.java.name)
                } else {
                    ft.show(it)
                }
            }.commit()
            // Updated only after a real switch, so the early return compares against the tab
            // actually shown.
            currentTab = route
            mCurrentFragment = it
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Passes this fragment's visibility down to the visible child so it gets its own
        // onHiddenChanged. commitAllowingStateLoss lets this run even after state is saved.
        val current = mCurrentFragment
        if (hidden) {
            childFragmentManager.beginTransaction().hide(current).commitAllowingStateLoss()
        } else {
            childFragmentManager.beginTransaction().show(current).commitAllowingStateLoss()
            // Runs only when becoming visible, after the show transaction is queued.
            FlutterProjectPlugin.getInstance().resetChannel()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts on spot, matching the initial currentTab.
        mCurrentFragment = mMarketSpotFragment
        // A futures fragment restored from saved state is hidden so only spot appears. Spot is
        // shown if it is already added, and added under its class-name tag otherwise.
        childFragmentManager.beginTransaction().also { ft ->
            childFragmentManager.findFragmentByTag(MarketFuturesFragment::class.java.name)?.let { ft.hide(it) }
            if (mCurrentFragment.isAdded) {
                ft.show(mCurrentFragment)
            } else {
                ft.add(R.id.market_container, mCurrentFragment, mCurrentFragment::class.java.name)
            }
        }.commit()
        requireView().findViewById<TextView>(R.id.market_spot).setOnClickListener {
            switchTab(224)
            // Tracking is reported after the switch.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        requireView().findViewById<TextView>(R.id.market_futures).setOnClickListener {
            switchTab(225)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        requireView().findViewById<FontIconTextView>(R.id.market_search)
            .setOnClickListener(DebouncedClickListener({
                // Tracks the search click with the market label, then opens SearchActivity.
                SensorsTracker.SearchTracker.trackSearchButtonClick("市场")
                startActivity(Intent(activity, SearchActivity::class.java))
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }))
        val user = UserSessionManager.getUser()
        // A null user keeps futures visible; only a user whose isReady is false loses the tab.
        if (user != null && !user.isReady) {
            ViewUtils.hide(requireView().findViewById(R.id.market_futures))
        }
        // The Boolean payload is ignored, and each event re-reads the session user. Observing with
        // viewLifecycleOwner ends the observation when this view is destroyed.
        LiveDataBus.getInstance().getTypedChannel("event_key_pre_contract_account", Boolean::class)
            .observe(viewLifecycleOwner) {
                val account = UserSessionManager.getUser()
                if (account != null && !account.isReady) {
                    // Spot is switched to before the tab is hidden, so the futures child is not
                    // left showing.
                    switchTab(224)
                    ViewUtils.hide(requireView().findViewById(R.id.market_futures))
                }
            }
    }
}
