/*
 * Shows fiat buy and sell history in two pager tabs, each a FiatDWHistoryFragment created in
 * onCreate with type 11 or 12. Both tabs share one filter, which defaults to the last 90 days. The
 * filter icon opens a dialog whose result is copied into that filter and sent to both fragments as
 * coinType, and then both fragments reload. As in the crypto screen, instantiateItem keeps the
 * held references pointed at the fragments the pager really attaches.
 */
package com.albera.bitmarket.biz.trading.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.albera.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.earn.history.EarnHistoryFilterDialogFrag
import com.albera.bitmarket.biz.trading.history.bean.TradingFilterInfo
import com.albera.bitmarket.common.DateFormatter
import com.albera.core.ui.BaseActivity
import com.albera.core.widget.FontIconTextView
import java.util.Calendar

class TradingFiatHistoryActivity : BaseActivity(){

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, TradingFiatHistoryActivity::class.java))
        }
    }

    private val tabTitles = arrayOfNulls<String>(2)

    private var buyFragment:FiatDWHistoryFragment?= null
    private var sellFragment:FiatDWHistoryFragment?=null


    /**
     * Set in onCreate before initView wires the filter click, so showFilterDialog never sees it
     * uninitialized.
     */
    private lateinit var mFilterInfo:TradingFilterInfo


    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.trading_fiat_history_toolbar)
        setupToolbar(toolbar)

        tabTitles[0] = getString(com.alsavo.bitmarket.R.string.trading_buy_history)
        tabTitles[1] = getString(com.alsavo.bitmarket.R.string.trading_sell_history)
        this.findViewById<ViewPager>(R.id.trading_fiat_dw_pager).adapter = HistoryPagerAdapter(supportFragmentManager)
        this.findViewById<ViewPager>(R.id.trading_fiat_dw_pager).offscreenPageLimit = tabTitles.size
        this.findViewById<TabLayout>(R.id.trading_fiat_dw_tabs).setupWithViewPager(this.findViewById<ViewPager>(R.id.trading_fiat_dw_pager))

        this.findViewById<FontIconTextView>(R.id.trading_fiat_ftv_filter).setAntiShakeClickListener{
            showFilterDialog()
        }
    }


    private fun showFilterDialog() {
        // The dialog edits the one shared filter, so buy and sell always change together.
        val dialogFragment = TradingHistoryFilterDialogFrag.newInstance(mFilterInfo)
        dialogFragment.listener = {
            // update actual data
            this.mFilterInfo.copyFrom(it)

            this.buyFragment?.coinType = it.coinType ?: 0
            this.sellFragment?.coinType = it.coinType ?: 0



            // reloadData
            this.buyFragment?.requestData()
            this.sellFragment?.requestData()
        }
        dialogFragment.show(supportFragmentManager, EarnHistoryFilterDialogFrag.toString())
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.alsavo.bitmarket.R.layout.trading_history_fiat_act)

        // default range: the last 90 days
        val nowStr = DateFormatter.formatTime(System.currentTimeMillis(),"yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        // Same 90-day default as the crypto screen, but it is built eagerly here because only one
        // filter exists.
        calendar.add(Calendar.DAY_OF_YEAR,-90)
        val timeInMillis = calendar.timeInMillis
        val ninetyDaysAgo = DateFormatter.formatTime(timeInMillis,"yyyy-MM-dd")

        mFilterInfo = TradingFilterInfo("All", ninetyDaysAgo,nowStr,null,null)
        // Created before initView because getItem returns them with !!.
        buyFragment = FiatDWHistoryFragment.newInstance(11,0)
        sellFragment = FiatDWHistoryFragment.newInstance(12,0)

        initView()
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
         * Reassigns the fields when the pager reuses restored fragments, so the filter listener
         * reaches the instances being shown.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            when (position) {
                0 -> buyFragment = fragment as FiatDWHistoryFragment
                1 -> sellFragment = fragment as FiatDWHistoryFragment
            }
            return fragment
        }

        override fun getItem(position: Int): Fragment {
            // Only positions 0 and 1 are requested, since getCount is 2.
            return when (position) {
                0 -> buyFragment!!
                1 -> sellFragment!!
                else -> FiatDWHistoryFragment.newInstance(11,0)
            }
        }

    }
}
