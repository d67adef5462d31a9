/*
 * Shows crypto history in four pager tabs: deposit, withdraw, transfer and distribution. onCreate
 * builds the deposit and withdraw fragments before initView attaches the adapter, and the adapter
 * hands out those same instances. The filter icon opens a dialog for the selected tab. Each of the
 * first two tabs keeps its own lazily built filter; the dialog's result is copied into it, pushed
 * to the matching fragment as coinType, and the fragment reloads through requestData.
 * instantiateItem repoints the held fields at whatever fragment the pager actually attaches, so
 * the filter callback reaches the visible instance.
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
import com.albera.core.ext.ViewUtils
import com.albera.core.ui.BaseActivity
import com.albera.core.widget.FontIconTextView
import java.util.Calendar

class TradingCryptoHistoryActivity : BaseActivity() {

    companion object {
        /**
         * Takes no extras; every setting the screen needs is built inside the activity.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, TradingCryptoHistoryActivity::class.java))
        }
    }

    /**
     * Held so the filter callback can set coinType and reload on the same instances that the pager
     * shows for tabs 0 and 1.
     */
    private var depositFragment:CryptoDWHistoryFragment?= null
    private var withdrawFragment:CryptoDWHistoryFragment?=null

    /**
     * Four slots, one per tab; their count drives both getCount and offscreenPageLimit, so adding
     * a tab means adding a title here.
     */
    private val tabTitles = arrayOfNulls<String>(4)
    /**
     * Starts at 0 to match the pager's first page and changes only in onPageSelected;
     * showFilterDialog reads it to pick the filter.
     */
    private var selectedTab: Int = 0
    private var depositFilterInfo: TradingFilterInfo? = null
    private var withdrawFilterInfo: TradingFilterInfo? = null

    /**
     * Builds the deposit filter on first use and then returns the same object, so reopening the
     * dialog shows the last choice, because the listener mutates it in place with copyFrom.
     */
    private fun ensureDepositFilterInfo(): TradingFilterInfo {
        if (this.depositFilterInfo == null) {
            // default range: the last 90 days
            val nowStr = DateFormatter.formatTime(System.currentTimeMillis(),"yyyy-MM-dd")
            val calendar = Calendar.getInstance()
            // Calendar.add also adjusts the year. Subtracting 90 from day 30 of a year lands on
            // day 305 or 306 of the previous year, and that becomes the start string.
            calendar.add(Calendar.DAY_OF_YEAR,-90)
            val timeInMillis = calendar.timeInMillis
            val ninetyDaysAgo = DateFormatter.formatTime(timeInMillis,"yyyy-MM-dd")
            this.depositFilterInfo = TradingFilterInfo("All", ninetyDaysAgo,nowStr,null,null)
        }
        return this.depositFilterInfo!!
    }

    /**
     * The same lazy default as the deposit filter, kept separately so the two tabs filter on their
     * own.
     */
    private fun ensureWithdrawFilterInfo(): TradingFilterInfo{
        if (this.withdrawFilterInfo == null) {
            // default range: the last 90 days
            val nowStr = DateFormatter.formatTime(System.currentTimeMillis(),"yyyy-MM-dd")
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_YEAR,-90)
            val timeInMillis = calendar.timeInMillis
            val ninetyDaysAgo = DateFormatter.formatTime(timeInMillis,"yyyy-MM-dd")
            this.withdrawFilterInfo = TradingFilterInfo("All", ninetyDaysAgo,nowStr,null,null)
        }
        return this.withdrawFilterInfo!!
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.trading_history_crypto_toolbar)
        setupToolbar(toolbar)

        tabTitles[0] = getString(com.alsavo.bitmarket.R.string.deposit_his)
        tabTitles[1] = getString(com.alsavo.bitmarket.R.string.withdraw_his)
        tabTitles[2] = getString(com.alsavo.bitmarket.R.string.trading_transfer)
        tabTitles[3] = getString(com.alsavo.bitmarket.R.string.trading_distribution)
        this.findViewById<ViewPager>(R.id.trading_crypto_dw_pager).adapter =
            HistoryPagerAdapter(supportFragmentManager)

        // With a limit of 4, all four pages stay attached, so the held deposit and withdraw
        // fragments are not destroyed when the user swipes to the far tabs.
        this.findViewById<ViewPager>(R.id.trading_crypto_dw_pager).offscreenPageLimit = tabTitles.size
        this.findViewById<TabLayout>(R.id.trading_crypto_dw_tabs).setupWithViewPager(this.findViewById<ViewPager>(R.id.trading_crypto_dw_pager))
        this.findViewById<ViewPager>(R.id.trading_crypto_dw_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                selectedTab = position
                // the filter only applies to the deposit and withdraw tabs
                if (position > 1) {
                    ViewUtils.hide(this@TradingCryptoHistoryActivity.findViewById<FontIconTextView>(R.id.trading_crypto_ftv_filter))
                } else {
                    ViewUtils.show(this@TradingCryptoHistoryActivity.findViewById<FontIconTextView>(R.id.trading_crypto_ftv_filter))
                }
            }

        })
        // The anti-shake listener filters out repeated taps, so one tap opens one dialog.
        this.findViewById<FontIconTextView>(R.id.trading_crypto_ftv_filter).setAntiShakeClickListener{
            showFilterDialog()
        }
    }


    /**
     * Picks the filter by selectedTab. Any tab other than 0 or 1 does nothing.
     */
    private fun showFilterDialog() {
        if (selectedTab == 0) {
            val dialogFragment = TradingHistoryFilterDialogFrag.newInstance(this.ensureDepositFilterInfo())
            // Runs when the dialog returns a filter. A null coinType is sent to the fragment as 0,
            // and the reload follows the coinType write, so it uses the new value.
            dialogFragment.listener = {
                // update actual data
                this.ensureDepositFilterInfo().copyFrom(it)
                this.depositFragment?.coinType = it.coinType ?: 0

                // reloadData
                this.depositFragment?.requestData()
            }
            dialogFragment.show(supportFragmentManager, EarnHistoryFilterDialogFrag.toString())
        } else if (selectedTab == 1) {
            val dialogFragment = TradingHistoryFilterDialogFrag.newInstance(this.ensureWithdrawFilterInfo())
            dialogFragment.listener = {
                // update actual data
                this.ensureWithdrawFilterInfo().copyFrom(it)
                this.withdrawFragment?.coinType = it.coinType ?: 0

                // reloadData
                this.withdrawFragment?.requestData()
            }
            dialogFragment.show(supportFragmentManager, EarnHistoryFilterDialogFrag.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.alsavo.bitmarket.R.layout.trading_history_crypto_act)
        // Must run before initView: getItem dereferences these fields with !!, so the adapter
        // depends on them being set.
        depositFragment = CryptoDWHistoryFragment.newInstance(1,0)
        withdrawFragment = CryptoDWHistoryFragment.newInstance(2,0)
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

        override fun getItem(position: Int): Fragment {
            // Shifts the position by one, so tabs map to types 1–4. Position 2 becomes a transfer
            // fragment with type 3, and position 3 becomes a distribution fragment with type 4.
            return when (position+1) {
                1 -> depositFragment!!
                2 -> withdrawFragment!!
                3 -> CryptoTransferHistoryFragment.newInstance(1+position,0)
                4 -> CryptoDistributionHistoryFragment.newInstance(1+position,0)
                else -> CryptoDistributionHistoryFragment.newInstance(1+position,0)
            }
        }

        /**
         * FragmentPagerAdapter may reuse a fragment already in the FragmentManager instead of
         * calling getItem, for example after the activity is recreated. The fields are reassigned
         * here so the filter callback updates the fragment on screen.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            when (position) {
                0 -> depositFragment = fragment as CryptoDWHistoryFragment
                1 -> withdrawFragment = fragment as CryptoDWHistoryFragment
            }
            return fragment
        }

    }
}
