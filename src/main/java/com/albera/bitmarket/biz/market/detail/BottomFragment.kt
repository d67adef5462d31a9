/*
 * Shows three tabs for one market symbol in a pager: depth, last deals and coin info.
 * `newInstance` stores the symbol id and name in the arguments. `onCreate` reads them back, looks
 * up the symbol's trade mapping and copies its quotation prices into a map that the depth page
 * receives. `onViewCreated` wires up the pager and tabs only when the symbol id is non-zero.
 */
package com.albera.bitmarket.biz.market.detail

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.alsavo.bitmarket.R
import com.google.android.material.tabs.TabLayout
import com.albera.bitmarket.biz.market.data.Provider
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.core.ui.BaseFragment
import com.albera.core.widget.TabSelectedListener
import kotlinx.android.synthetic.main.market_detail_bottom.*

class BottomFragment : BaseFragment() {
    // Zero means no symbol was given; in that case neither the mapping lookup nor the pager setup
    // runs.
    private var symbolId = 0
    // Holds only the part of the passed name before the first '/'; the coin info page receives
    // this value.
    private var symbolName = ""
    // `getCount` takes the page count from this array's length, so `onCreate` must fill it before
    // `onViewCreated` attaches the adapter.
    private lateinit var mTitles: Array<String>
    private var tradeMapping: TradeMapping? = null
    // Filled in `onCreate` from the mapping's `quotationPriceMap` and handed to the depth page; it
    // stays empty when no mapping is found.
    private val quotationPrices: HashMap<Int, String> = HashMap()

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        // With three titles, position 0 gives depth, 1 gives last deals, and 2 falls to the else
        // branch, which gives coin info.
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> DepthFragment.create(symbolId, quotationPrices)
                1 -> CompleteFragment.newInstance(symbolId)
                3 -> CoinInfoFragment.newInstance(symbolName)
                else -> CoinInfoFragment.newInstance(symbolName)
            }
        }

        override fun getCount(): Int {
            return mTitles.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mTitles[position]
        }
    }

    companion object {
        /**
         * These argument keys must match the ones `onCreate` reads.
         */
        fun newInstance(symbolId: Int, symbolName: String): BottomFragment {
            val fragment = BottomFragment()
            val arguments = Bundle()
            arguments.putInt("key_symbol_id", symbolId)
            arguments.putString("key_symbol_name", symbolName)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.symbolId = requireArguments().getInt("key_symbol_id", 0)
        requireArguments().getString("key_symbol_name")?.let {
            // For example, "BTC/USDT" becomes "BTC".
            symbolName = it.substring(0, it.indexOf('/'))
        }
        if (symbolId != 0) {
            tradeMapping = Provider.instance.findMappingBySymbol(symbolId)
        }
        // The title order must match the positions in `getItem`.
        mTitles = arrayOf<String>(getString(R.string.depth_map),
                getString(R.string.last_deal),
                getString(R.string.coin_info))
        tradeMapping?.run {
            quotationPrices.putAll(quotationPriceMap)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.market_detail_bottom
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (symbolId != 0) {
            val sectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)
            // A limit of 3 covers all three pages, so none of them is destroyed when the user
            // swipes away.
            detail_bottom_pager.offscreenPageLimit = 3
            detail_bottom_pager.adapter = sectionsPagerAdapter
            detail_bottom_tabs.setupWithViewPager(detail_bottom_pager)
            detail_bottom_tabs.addOnTabSelectedListener(object : TabSelectedListener() {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    detail_bottom_pager.updateHeight()
                }
            })
        }
    }
}
