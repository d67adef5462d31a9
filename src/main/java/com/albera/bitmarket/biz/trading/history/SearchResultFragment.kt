/*
 * Lists the visible trading pairs of one market area, or of every area after the first, and lets
 * its host narrow the list by keyword and reorder it. onViewCreated fills allMappings as the
 * loaded set and copies it into filteredMappings, the list the adapter shows. filterByKeyword and
 * sortBy rewrite filteredMappings in place and notify the adapter; filtering rebuilds from
 * allMappings, so it discards any earlier sort. filterByKeyword needs the view to exist, since it
 * calls requireView.
 */
package com.albera.bitmarket.biz.trading.history

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.market.data.MarketDataManager
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.core.ext.ViewUtils
import com.albera.core.ui.BaseFragment

import java.util.Locale

class SearchResultFragment: BaseFragment() {

    companion object {
        fun newInstance(position: Int, type: Int): SearchResultFragment {
            val args = Bundle().apply {
                putInt("key_position", position)
                putInt("key_type", type)
            }
            return SearchResultFragment().apply {
                arguments = args
            }
        }

        /**
         * 177 compares names with String.compareTo, so ordering is case-sensitive; 178, 179 and
         * 180 parse v, c and fluctuation as doubles, counting "--" as 0.0. isUpfront true gives
         * ascending order and false swaps the operands. For example, with 178 ascending, v values
         * "--" and "3.5" become 0.0 and 3.5, Double.compare returns -1 and the "--" row comes
         * first. Any other key returns 0, and since sortWith is stable the order is kept.
         */
        private fun compareMappings(
            sortKey: Int,
            isUpfront: Boolean,
            mapping1: TradeMapping?,
            mapping2: TradeMapping?,
        ): Int {
            return when (sortKey) {
                177 -> {
                    if (isUpfront) {
                        mapping1!!.name.compareTo(mapping2!!.name)
                    } else {
                        mapping2!!.name.compareTo(mapping1!!.name)
                    }
                }

                178 -> {
                    val o1 = if (mapping1!!.v == "--") 0.0 else (mapping1.v.toDouble())
                    val o2 = if (mapping2!!.v == "--") 0.0 else (mapping2.v.toDouble())
                    if (isUpfront) {
                        java.lang.Double.compare(o1, o2)
                    } else {
                        java.lang.Double.compare(o2, o1)
                    }
                }

                179 -> {
                    val o1 = if (mapping1!!.c == "--") 0.0 else (mapping1.c.toDouble())
                    val o2 = if (mapping2!!.c == "--") 0.0 else (mapping2.c.toDouble())
                    if (isUpfront) {
                        java.lang.Double.compare(o1, o2)
                    } else {
                        java.lang.Double.compare(o2, o1)
                    }
                }

                180 -> {
                    val o1 = if (mapping1!!.fluctuation == "--") 0.0 else (mapping1.fluctuation.toDouble())
                    val o2 = if (mapping2!!.fluctuation == "--") 0.0 else (mapping2.fluctuation.toDouble())
                    if (isUpfront) {
                        java.lang.Double.compare(o1, o2)
                    } else {
                        java.lang.Double.compare(o2, o1)
                    }
                }

                else -> {
                    0
                }
            }
        }
    }

    private var adapter: SearchResultAdapter? = null

    private val allMappings = ArrayList<TradeMapping>()
    private val filteredMappings = ArrayList<TradeMapping>()

    override fun getLayoutId(): Int {
        return R.layout.trading_search_result
    }

    /**
     * Matching is a case-insensitive substring test in the default locale. Each match is inserted
     * at index 0, so matches come out in reverse of allMappings order: with [ETH/USDT, BETH/USDT]
     * and keyword "eth" the result is [BETH/USDT, ETH/USDT]. An empty keyword restores the loaded
     * order.
     */
    fun filterByKeyword(keyword: String) {
        filteredMappings.clear()
        if (keyword.isEmpty()) {
            filteredMappings.addAll(allMappings)
        } else {
            for (mapping in allMappings) {
                if (mapping.name.lowercase(Locale.getDefault()).contains(keyword.lowercase(Locale.getDefault()))) {
                    // The equals-based contains check keeps a mapping present twice in allMappings
                    // from being listed twice.
                    if (!filteredMappings.contains(mapping)) {
                        filteredMappings.add(0, mapping)
                    }
                } else if (mapping.name.lowercase(Locale.getDefault()).startsWith(keyword.lowercase(Locale.getDefault()))
                    && !filteredMappings.contains(mapping)
                ) {
                    filteredMappings.add(mapping)
                }
            }
        }

        requireView().findViewById<View>(R.id.trading_search_tips).apply {
            if (filteredMappings.size == 0) {
                ViewUtils.visible(this)
            } else {
                ViewUtils.gone(this)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Before onViewCreated, adapter is null, so the list is sorted but nothing is notified.
     */
    fun sortBy(sortKey: Int, isUpfront: Boolean) {
        filteredMappings.sortWith { o1, o2 ->
            compareMappings(sortKey, isUpfront, o1, o2)
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments, position -1 leads to the all-areas branch and type stays 177; with
        // arguments but no key_type, getInt returns 0, which no click branch handles.
        var position = -1
        var type = 177
        arguments?.let {
            position = it.getInt("key_position", -1)
            type = it.getInt("key_type")
        }
        val areas = MarketDataManager.getInstance().tradeAreas
        allMappings.clear()
        filteredMappings.clear()
        // A position outside 0 until areas.size, including the default -1, falls to the else
        // branch.
        if (position >= 0 && position < areas.size) {
            val mappingList = areas[position].mappingList.filter { it.isShow }
            allMappings.addAll(mappingList)
            filteredMappings.addAll(mappingList)
        } else {
            // every area except the first one
            for ((index, area) in areas.withIndex()) {
                if (index == 0) continue
                allMappings.addAll(area.mappingList.filter { it.isShow })
            }
            filteredMappings.addAll(allMappings)
        }
        // The adapter receives filteredMappings itself, which is why the in-place edits in
        // filterByKeyword and sortBy appear after notifyDataSetChanged.
        adapter = SearchResultAdapter(filteredMappings, type)
        requireView().findViewById<RecyclerView>(R.id.trading_search_result_list).adapter = adapter
    }
}
