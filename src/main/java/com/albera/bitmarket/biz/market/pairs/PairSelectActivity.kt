/*
 * Screen for picking a trading pair. It shows one tab and page per trade area from
 * MarketDataManager, and each page is a SearchResultFragment created from the area's index. It
 * opens on the area that contains the pair named in the "key_name" extra, and shows that name in
 * the header. The search button slides a PairSearchFragment into an overlay container, and
 * hideSearch slides it out and hides the container afterwards. Callers start it for a result
 * through the companion helpers.
 */
package com.albera.bitmarket.biz.market.pairs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alsavo.bitmarket.R as AlsavoR
import com.google.android.material.tabs.TabLayout
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.market.data.MarketDataManager
import com.albera.bitmarket.biz.market.data.modle.TradeArea
import com.albera.bitmarket.biz.trading.history.SearchResultFragment
import com.albera.core.BaseApplication
import com.albera.core.ext.ViewUtils
import com.albera.core.ui.BaseActivity
import com.albera.core.widget.FontIconTextView

class PairSelectActivity : BaseActivity() {

    /**
     * Read once when the activity is constructed; page count, titles and the initial page all come
     * from this list.
     */
    private val tradeAreas: ArrayList<TradeArea>

    private var searchFragment: PairSearchFragment? = null

    init {
        tradeAreas = MarketDataManager.getInstance().tradeAreas
    }

    

    inner class PairsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {


        override fun getPageTitle(position: Int): String? {
            val title = tradeAreas[position].coinName
            // Only under the zh_CN locale is the "ALTS" title replaced by a fixed localized
            // string.
            if ("ALTS" == title && "zh_CN" == BaseApplication.getInstance().localeConfig.localKey)
                return "\u521b\u65b0\u533a"

            return title
        }

        override fun getItem(position: Int): SearchResultFragment {
            // The page position doubles as the trade-area index.
            return SearchResultFragment.newInstance(position, 178)
        }

        override fun getCount(): Int {
            return tradeAreas.size
        }
    }

    /**
     * Each call adds a new PairSearchFragment under the same tag and keeps a reference only to the
     * latest one.
     */
    private fun showSearch() {
        ViewUtils.show(findViewById(R.id.pair_select_container))
        searchFragment = PairSearchFragment()
        supportFragmentManager.beginTransaction().setCustomAnimations(AlsavoR.anim.slide_in_right,
                AlsavoR.anim.slide_out_right).add(AlsavoR.id.pair_select_container, searchFragment!!, "PairSearchFragment").commit()
    }

    fun hideSearch() {
        if (searchFragment != null) {
            supportFragmentManager.beginTransaction().setCustomAnimations(AlsavoR.anim.slide_in_right,
                    AlsavoR.anim.slide_out_right).remove(searchFragment!!).commit()
            // Hiding the container 600 ms later lets the slide-out animation play before the area
            // collapses.
            Handler().postDelayed({ ViewUtils.hide(findViewById(R.id.pair_select_container)) }, 600L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AlsavoR.layout.market_pair_select)
        val toolbar = findViewById<Toolbar>(R.id.pair_select_toolbar)
        setupToolbar(toolbar)

        // Stays empty when the extra is missing, in which case no title is set.
        var keyName = ""
        val intent = intent
        if (intent != null) {
            val stringExtra = intent.getStringExtra("key_name")
            if (stringExtra != null) {
                keyName = stringExtra
                findViewById<TextView>(R.id.pair_select_checked).text =
                    getString(AlsavoR.string.current_symbol, keyName)
            }
        }

        val adapter = PairsPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.pair_select_pager).adapter = adapter
        findViewById<TabLayout>(R.id.pair_select_tab)
                .setupWithViewPager(findViewById(R.id.pair_select_pager))

        findViewById<FontIconTextView>(R.id.pair_select_start).setOnClickListener {
            showSearch()

        }
        // The break leaves only the inner loop, so scanning continues; if the name is in areas 0
        // and 2, page 2 is selected.
        for (i in tradeAreas.indices) {
            for (mapping in tradeAreas[i].mappingList) {
                if (mapping.name == keyName) {
                    findViewById<ViewPager>(R.id.pair_select_pager).currentItem = i
                    break
                }
            }
        }
    }

    companion object {

        fun start(activity: Activity?, keyName: String?, requestCode: Int) {
            // A null activity returns before anything starts; the result comes back to the
            // caller's onActivityResult with requestCode.
            val intent = Intent(activity ?: return, PairSelectActivity::class.java)
            intent.putExtra("key_name", keyName)
            activity?.startActivityForResult(intent, requestCode)
        }

        fun startFromFragment(fragment: Fragment?, keyName: String?, requestCode: Int) {
            // Same as start, but the result is delivered to the fragment; a fragment with no
            // activity returns without starting.
            val intent = Intent(fragment?.activity ?: return, PairSelectActivity::class.java)
            intent.putExtra("key_name", keyName)
            fragment?.startActivityForResult(intent, requestCode)
        }
    }
}
