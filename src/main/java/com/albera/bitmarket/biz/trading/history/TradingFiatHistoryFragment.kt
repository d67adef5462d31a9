/*
 * Shows buy and sell fiat history as two tabs over a ViewPager, each page a FiatDWHistoryFragment
 * built from its position. The titles array is filled in onViewCreated before the adapter is
 * attached, because the adapter reads it for both tab labels and page count. The TabLayout takes
 * its tabs from that pager once the adapter is set.
 */
package com.albera.bitmarket.biz.trading.history

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alsavo.bitmarket.R
import com.google.android.material.tabs.TabLayout
import com.albera.bitmarket.R as AlberaR
import com.albera.core.ui.BaseFragment

class TradingFiatHistoryFragment : BaseFragment() {

    companion object {}

    private inner class HistoryPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {

        /**
         * Position 0 builds page type 11 and position 1 builds type 12, both with 0 as the second
         * argument.
         */
        override fun getItem(position: Int): FiatDWHistoryFragment {
            // page positions map onto history type codes starting at 11
            return FiatDWHistoryFragment.newInstance(position + 11, 0)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        override fun getCount(): Int {
            return titles.size
        }

    }

    /**
     * Fixed at two slots, so getCount is always 2; the slots stay null until onViewCreated fills
     * them.
     */
    private val titles = arrayOfNulls<String>(2)

    override fun getLayoutId(): Int {
        return R.layout.trading_history_fiat_frag
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titles[0] = getString(R.string.trading_buy_history)
        titles[1] = getString(R.string.trading_sell_history)
        val historyPagerAdapter = HistoryPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(AlberaR.id.trading_fiat_dw_pager).adapter = historyPagerAdapter
        // A limit of 2 keeps both history pages alive instead of rebuilding one on each swipe.
        requireView().findViewById<ViewPager>(AlberaR.id.trading_fiat_dw_pager).offscreenPageLimit = titles.size
        requireView().findViewById<TabLayout>(AlberaR.id.trading_fiat_dw_tabs).setupWithViewPager(requireView().findViewById<ViewPager>(AlberaR.id.trading_fiat_dw_pager))
    }
}
