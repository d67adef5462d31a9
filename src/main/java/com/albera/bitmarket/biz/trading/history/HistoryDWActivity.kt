/*
 * Shows deposit and withdrawal history as two swipeable tabs, each page being a HistoryDWFragment.
 * onCreate fills the tab titles before creating the adapter, which reads them for page titles and
 * count.
 */
package com.albera.bitmarket.biz.trading.history

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.alsavo.bitmarket.R
import com.albera.core.ui.BaseActivity
import kotlinx.android.synthetic.main.trading_deposit_withdrawal.*

class HistoryDWActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trading_deposit_withdrawal)

        setupToolbar(dw_toolbar)
        // Titles must be set before the adapter is attached, since getPageTitle reads them.
        titles[0] = getString(R.string.deposit_his)
        titles[1] = getString(R.string.withdraw_his)

        val pagerAdapter = HistoryPagerAdapter(supportFragmentManager)
        dw_pager.adapter = pagerAdapter
        dw_tabs.setupWithViewPager(dw_pager)
    }


    private inner class HistoryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): HistoryDWFragment {
            // Position 0 passes 1 and position 1 passes 2, with 0 as the second argument.
            return HistoryDWFragment.newInstance(position + 1, 0)
        }

        override fun getPageTitle(position: Int): String {
            return titles[position]
        }

        override fun getCount(): Int {
            return titles.size
        }
    }

    // Its two entries fix the page count at two.
    private val titles = arrayOf("", "")

}
