/*
 * Runs a search screen with a 16-character text field, a MarketSortView, a clear icon and a cancel
 * button. Every text change goes to a SearchResultFragment for filtering, and every sort choice
 * goes to the same fragment for sorting. onCreate inflates the layout before initViews, because
 * initViews looks up every view by id. The fragment is either found by tag or created from the
 * intent's "key_result" extra. The listener closures then hold that fragment for the life of the
 * activity.
 */
package com.albera.bitmarket.biz.trading.history

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.alsavo.bitmarket.R
import com.albera.bitmarket.R.id as ModuleIds
import com.albera.bitmarket.biz.market.widget.MarketSortView
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.ui.BaseActivity
import com.albera.core.widget.FontIconTextView
import com.albera.core.widget.SimpleTextWatcher

class SearchActivity : BaseActivity(), View.OnClickListener {

    companion object {
        const val SearchResultFragmentTag = "SearchResultFragment"
    }

    private fun initViews() {
        // An extra of 1 selects the fragment created with 179. Any other value, including the
        // default 0 used when the extra is missing, selects 177.
        val entitySearchType = intent.getIntExtra("key_result", 0)
        // After recreation the fragment manager has already restored the fragment under this tag.
        // Reusing it avoids adding a second copy into trading_search_result.
        val restored = supportFragmentManager.findFragmentByTag(SearchResultFragmentTag) as? SearchResultFragment
        val fragment = restored ?: if (entitySearchType == 1) {
            SearchResultFragment.newInstance(-1, 179)
        } else {
            SearchResultFragment.newInstance(-1, 177)
        }

        if (restored == null) {
            supportFragmentManager.beginTransaction().add(R.id.trading_search_result, fragment, SearchResultFragmentTag)
                .commit()
        }
        // Assigning this one-element array replaces any input filters the field already had,
        // leaving only the 16-character length cap.
        val filters = arrayOfNulls<InputFilter>(1)
        val f = InputFilter.LengthFilter(16)
        filters[0] = f
        findViewById<AppCompatEditText>(ModuleIds.trading_search_input).filters = filters
        findViewById<AppCompatEditText>(ModuleIds.trading_search_input).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit, including clearing to empty, refilters the fragment. The clear icon
                // is visible only while the field holds text.
                if (s != null) {
                    fragment.filterByKeyword(s.toString())
                    if (s.isEmpty()) {
                        findViewById<FontIconTextView>(ModuleIds.trading_search_clear).hide()
                    } else {
                        findViewById<FontIconTextView>(ModuleIds.trading_search_clear).show()
                    }
                }
            }
        })
        findViewById<MarketSortView>(ModuleIds.trading_search_sort).setCallback(object : MarketSortView.OnSortListener {

            override fun onSort(type: Int, ascendant: Boolean) {
                // Sort changes go straight to the same fragment instance that was added or restored above.
                fragment.sortBy(type, ascendant)
            }
        })
        findViewById<TextView>(ModuleIds.trading_search_cancel).setOnClickListener(this)
        findViewById<FontIconTextView>(ModuleIds.trading_search_clear).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.trading_search_cancel -> {
                // Cancel leaves the screen through the normal back action.
                onBackPressed()
            }
            // Setting empty text fires onTextChanged, which refilters with an empty keyword and
            // hides the clear icon.
            R.id.trading_search_clear -> {
                // clear search keyword
                findViewById<AppCompatEditText>(ModuleIds.trading_search_input).setText("")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trading_search)
        initViews()
    }
}
