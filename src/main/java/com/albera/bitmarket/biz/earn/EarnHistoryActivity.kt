/*
 * Shows earn history in a one-tab pager whose list follows a filter object. onCreate creates the
 * default filter before initViews, which builds the history fragment from it and wires up the
 * filter button. The filter dialog returns a new selection. That selection is copied into the same
 * filterInfo and pushed to whichever history fragment the adapter last attached.
 */
package com.albera.bitmarket.biz.earn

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
import com.albera.bitmarket.biz.account.assets.filter.EarnFilterProvider
import com.albera.bitmarket.biz.earn.history.EarnFilterInfo
import com.albera.bitmarket.biz.earn.history.EarnHistoryFilterDialogFrag
import com.albera.core.ui.BaseActivity
import com.albera.core.widget.FontIconTextView

class EarnHistoryActivity : BaseActivity() {
    /**
     * Built once in initViews and returned for page 0, then set to the instance the adapter
     * attaches, so filter updates reach the visible tab.
     */
    private var historyTab: EarnHistoryTabFragment? = null

    /**
     * Must be set before initViews runs, because the first fragment and every filter dialog are
     * built from it.
     */
    private lateinit var filterInfo: EarnFilterInfo

    /**
     * One slot means the pager has exactly one page; initViews fills the slot before the adapter
     * reads it.
     */
    private val tabTitles = arrayOfNulls<String>(1)

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, EarnHistoryActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.alsavo.bitmarket.R.layout.earn_history_act)
        filterInfo = EarnFilterProvider.createDefaultFilter()
        initViews()
    }

    private fun initViews(){
        setupToolbar(findViewById<Toolbar>(R.id.earn_history_toolbar))
        // Created before the adapter is set, so getItem can return it for page 0.
        historyTab = EarnHistoryTabFragment.newInstance(filterInfo)
        tabTitles[0] = getString(com.alsavo.bitmarket.R.string.earn_saving)
        val pagerAdapter = HistoryPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.earn_dw_pager).apply {
            adapter = pagerAdapter
            offscreenPageLimit = tabTitles.size
        }
        findViewById<TabLayout>(R.id.earn_dw_tabs).setupWithViewPager(findViewById(R.id.earn_dw_pager))

        findViewById<FontIconTextView>(R.id.trading_crypto_ftv_filter).setAntiShakeClickListener {
            showFilterDialog()
        }
    }

    private fun showFilterDialog(){
        val dialogFrag = EarnHistoryFilterDialogFrag.newInstance(filterInfo)
        // copyFrom updates the existing object rather than replacing it, so the activity's
        // filterInfo is the object used by the next dialog and by updateFilter.
        dialogFrag.result = {
            filterInfo.copyFrom(it)
            historyTab?.updateFilter(filterInfo)
        }
        dialogFrag.show(supportFragmentManager, EarnHistoryFilterDialogFrag.toString())
    }

    private inner class HistoryPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): CharSequence? {
            return tabTitles[position]
        }

        override fun getCount(): Int {
            return tabTitles.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            // After recreation the fragment manager supplies its restored fragment instead of the
            // one built in initViews. Replacing the field here keeps updateFilter aimed at the
            // attached page.
            if (position == 0) historyTab = fragment as EarnHistoryTabFragment
            return fragment
        }

        override fun getItem(position: Int): Fragment {
            return if(position == 0){
                historyTab!!
            }else{
                // Positions other than 0 get a separate fragment built from the current filter,
                // and no field tracks it.
                EarnHistoryTabFragment.newInstance(filterInfo)
            }

        }
    }
}
