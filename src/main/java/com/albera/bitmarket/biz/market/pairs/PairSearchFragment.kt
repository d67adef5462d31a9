/*
 * Search overlay shown over PairSelectActivity. It hosts a SearchResultFragment and passes each
 * change in the input, up to 16 characters, to filterByKeyword. The clear button is visible only
 * while the input is non-empty. Cancel asks the host activity to close the overlay.
 */
package com.albera.bitmarket.biz.market.pairs

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.alsavo.bitmarket.R as AlsavoR
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.trading.history.SearchResultFragment
import com.albera.core.ext.ViewUtils
import com.albera.core.ui.BaseFragment
import com.albera.core.widget.FontIconTextView

class PairSearchFragment : BaseFragment() {

    override fun getLayoutId() = AlsavoR.layout.market_pair_search


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After recreation the FragmentManager has already re-added the tagged child, so it is
        // reused instead of stacking a second list.
        val restored = childFragmentManager.findFragmentByTag("SearchResultFragment") as? SearchResultFragment
        val fragment = restored ?: SearchResultFragment.newInstance(-1, 178)
        if (restored == null) {
            childFragmentManager.beginTransaction()
                    .add(AlsavoR.id.pair_search_list, fragment, "SearchResultFragment")
                    .commit()
        }

        val inputFilters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(16))
        requireView().findViewById<AppCompatEditText>(R.id.pair_search_input).filters = inputFilters
        requireView().findViewById<AppCompatEditText>(R.id.pair_search_input).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke refilters, including the empty text left after clearing.
                if (s != null) {
                    fragment.filterByKeyword(s.toString())

                    val clear = requireView().findViewById<View>(R.id.pair_search_clear)
                    if (TextUtils.isEmpty(s)) {
                        ViewUtils.hide(clear)
                    } else {
                        ViewUtils.show(clear)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })

        requireView().findViewById<TextView>(R.id.pair_search_cancel)
            .setOnClickListener {
                // The cancel button requires the host to be a PairSelectActivity because of this
                // cast.
                val activity = activity
                if (activity != null)
                    (activity as PairSelectActivity).hideSearch()
            }

        requireView().findViewById<FontIconTextView>(R.id.pair_search_clear)
            .setOnClickListener {
                // Clearing goes through the watcher, which refilters with an empty keyword and
                // hides the clear button.
                requireView().findViewById<AppCompatEditText>(R.id.pair_search_input)
                    .setText("")
            }
    }
}
