/*
 * Fragment form of the crypto history pager, with the same four tabs nested in
 * childFragmentManager and no filter control. Each tab's fragment comes from a factory call in
 * getItem. When tradeType has been set, the pager opens on the tab whose index equals its ordinal.
 */
package com.albera.bitmarket.biz.trading.history

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alsavo.bitmarket.R
import com.google.android.material.tabs.TabLayout
import com.albera.bitmarket.biz.spot.data.TradeType
import com.albera.core.ui.BaseFragment

class TradingCryptoHistoryFragment : BaseFragment() {

    private lateinit var tabTitles: Array<String>
    /**
     * Passed only to the deposit tab. Nothing in this class changes it, so it stays 0 here.
     */
    private var coinType: Int = 0

    private lateinit var tradeType: TradeType

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Titles are filled before the adapter is set because getPageTitle reads them as soon as
        // setupWithViewPager builds the tabs.
        tabTitles = Array(4) { "" }


        tabTitles[0] = getString(R.string.deposit_his)
        tabTitles[1] = getString(R.string.withdraw_his)
        tabTitles[2] = getString(R.string.trading_transfer)
        tabTitles[3] = getString(R.string.trading_distribution)
        this.requireView().findViewById<ViewPager>(com.albera.bitmarket.R.id.trading_crypto_dw_pager).adapter = HistoryPagerAdapter(childFragmentManager)

        this.requireView().findViewById<ViewPager>(com.albera.bitmarket.R.id.trading_crypto_dw_pager).offscreenPageLimit = tabTitles.size
        this.requireView().findViewById<TabLayout>(com.albera.bitmarket.R.id.trading_crypto_dw_tabs).setupWithViewPager(this.requireView().findViewById<ViewPager>(com.albera.bitmarket.R.id.trading_crypto_dw_pager))
        // The isInitialized guard leaves the pager on tab 0 when tradeType was never set.
        // Otherwise the ordinal is used directly as the tab index, so TradeType's declaration
        // order must line up with deposit, withdraw, transfer and distribution.
        if (::tradeType.isInitialized) this.requireView().findViewById<ViewPager>(com.albera.bitmarket.R.id.trading_crypto_dw_pager).currentItem = tradeType.ordinal

    }

    override fun getLayoutId(): Int {
        return R.layout.trading_history_crypto_frag
    }

    private inner class HistoryPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {

        override fun getPageTitle(position: Int): CharSequence? {
            return tabTitles[position]
        }

        override fun getCount(): Int {
            return tabTitles.size
        }

        /**
         * Positions 0–3 become types 1–4. Only the deposit tab receives the current coinType; the
         * others get 0.
         */
        override fun getItem(position: Int): Fragment {
            return when (position+1) {
                1 -> CryptoDWHistoryFragment.factory.newInstance(1+position,coinType)
                2 -> CryptoDWHistoryFragment.factory.newInstance(1+position,0)
                3 -> CryptoTransferHistoryFragment.factory.newInstance(1+position,0)
                4 -> CryptoDistributionHistoryFragment.factory.newInstance(1+position,0)
                else -> CryptoDistributionHistoryFragment.factory.newInstance(1+position,0)
            }
        }

    }


    companion object {

    }
}
