/*
 * Shows SimpleTradMap search results in a RecyclerView hosted by a SearchActivity, with a tip view
 * that appears only when there are no results. The fragment never edits the list itself; it
 * re-renders when the activity's two listeners fire. Rows therefore change only when the list
 * object passed in changes its contents. onCreate registers those listeners before onViewCreated
 * creates the adapter, so notifications that arrive earlier are dropped. Row and favourite-icon
 * taps are handed back to the activity's onResultClick and onCollectClick.
 */
package com.albera.bitmarket.biz.market.search

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.R.id as ViewIds
import com.albera.bitmarket.biz.market.data.modle.SimpleTradMap
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.ui.BaseFragment
import com.albera.core.widget.FontIconDrawableTextView
import com.albera.core.widget.FontIconTextView

/**
 * The adapter reads this list directly for every count and bind, without taking a copy.
 */
class SearchResultFragment(val mSimpleTradMaps: List<SimpleTradMap> = ArrayList()) : BaseFragment() {
    internal inner class ResultAdapter : RecyclerView.Adapter<ResultViewHolder>() {
        override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
            // The position indexes straight into the list, so its size must match what the adapter
            // last reported when it was notified.
            holder.bind(mSimpleTradMaps[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
            val itemView: View =
                layoutInflater.inflate(R.layout.market_search_item, parent, false)
            return ResultViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return mSimpleTradMaps.size
        }
    }

    /**
     * Stays null until onViewCreated, and the safe calls in the listeners skip any refresh before
     * then.
     */
    private var resultAdapter: ResultAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast assumes the host is a SearchActivity and throws ClassCastException otherwise.
        activity?.let {
            (activity as SearchActivity).setOnItemsChangedListener {
                // An item change only re-binds rows, for example to update a favourite colour; it
                // leaves the tip alone.
                resultAdapter?.notifyDataSetChanged()
            }

            (activity as SearchActivity).setOnResultsChangedListener {
                // When the results change, the tip is shown for an empty list and hidden
                // otherwise. If the fragment has no view at that moment, the tip update is
                // skipped.
                if (mSimpleTradMaps.isEmpty()) {
                    val tip = view?.findViewById<FontIconDrawableTextView>(ViewIds.market_search_tips)
                    tip?.show()
                } else {
                    val tip = view?.findViewById<FontIconDrawableTextView>(ViewIds.market_search_tips)
                    tip?.hide()
                }
                resultAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resultAdapter = ResultAdapter()

        val resultList = requireView().findViewById<RecyclerView>(ViewIds.market_search_result_list)
        resultList.adapter = resultAdapter

        // Sets the initial tip state from the list as it stands when the view is created, using
        // the same empty/non-empty rule.
        if (mSimpleTradMaps.isEmpty()) {
            val tip = requireView().findViewById<FontIconDrawableTextView>(ViewIds.market_search_tips)
            tip?.show()
        } else {
            val tip = requireView().findViewById<FontIconDrawableTextView>(ViewIds.market_search_tips)
            tip?.hide()
        }
    }

    internal inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(map: SimpleTradMap) {
            val tradeName = mItemView.findViewById<TextView>(ViewIds.market_search_trade_name)
            tradeName.text = map.symbolName
            // Both branches set a colour because holders are recycled; without the else branch, a
            // reused row could keep the primary colour of an earlier favourite.
            if (map.isCollected) {
                val favoriteIndicator =
                    mItemView.findViewById<FontIconTextView>(ViewIds.market_search_trade_collect)
                favoriteIndicator.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_primary
                    )
                )
            } else {
                val favoriteIndicator =
                    mItemView.findViewById<FontIconTextView>(ViewIds.market_search_trade_collect)
                favoriteIndicator.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_prompt
                    )
                )
            }

            // Listeners are set again on every bind, so they capture this row's map rather than
            // one from an earlier use of the holder.
            itemView.setOnClickListener {
                activity?.let {
                    (activity as SearchActivity).onResultClick(map)
                }
            }

            mItemView.findViewById<FontIconTextView>(ViewIds.market_search_trade_collect)
                .setOnClickListener {
                    activity?.let {
                        (activity as SearchActivity).onCollectClick(map)
                    }
                }
        }

        /**
         * Holds the same View as itemView.
         */
        private val mItemView: View = itemView
    }

    override fun getLayoutId(): Int = R.layout.market_search_result

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
