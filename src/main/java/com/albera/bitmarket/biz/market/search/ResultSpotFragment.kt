/*
 * Shows spot trading pairs that match the search keyword, using the SearchViewModel scoped to the
 * host activity. A search stores the keyword and asks the view model to search. When tradeMaps
 * delivers a successful result, filterResults narrows it and posts the outcome into searchTradMap.
 * The fragment observes searchTradMap and hands each list to ResultAdapter. Row taps and collect
 * taps are forwarded to SearchActivity.
 */
package com.albera.bitmarket.biz.market.search

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.market.data.modle.SimpleTradMap
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView
import java.util.Locale

class ResultSpotFragment : OnSearchFragment() {

    private lateinit var mViewModel: SearchViewModel
    private var adapter: ResultAdapter? = null
    /**
     * filterResults reads this whenever tradeMaps emits.
     */
    private var keyword = ""

    companion object Factory {
        fun newInstance(): ResultSpotFragment {
            return ResultSpotFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.market_search_result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity scope means the view model outlives this fragment's view and is kept across its
        // recreation.
        mViewModel = ViewModelProvider(requireActivity()).get(SearchViewModel::class.java)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the filter so the activity-scoped mediator stops calling into this fragment.
        mViewModel.searchTradMap.removeSource(mViewModel.tradeMaps);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ResultAdapter()
        view.findViewById<RecyclerView>(R.id.market_search_result_list).adapter = adapter
        observeViewModel()
    }

    private fun observeViewModel() {
        // Starts a search with a null key as soon as the view exists, before any keyword is set.
        mViewModel.searchByKey(null)
        mViewModel.searchTradMap.observe(viewLifecycleOwner) { data ->
            updateList(data)
        }
        // addSource throws if the same source is already attached with a different observer, and
        // the view model outlives the view, so the old link is removed first.
        mViewModel.searchTradMap.removeSource(mViewModel.tradeMaps)
        mViewModel.searchTradMap.addSource(mViewModel.tradeMaps
        ) { resource -> filterResults(resource) }
    }

    private fun updateList(data: List<SimpleTradMap>?) {
        adapter?.updateItems(data!!)
    }

    private fun filterResults(resource: Resource<List<SimpleTradMap>>) {
        // A result that is not successful, or is null or empty, posts nothing and leaves the
        // current list as it is.
        if (resource.status == DataStatus.SUCCESS) {
            if (resource.data != null && resource.data!!.isNotEmpty()) {
                // Matching is a case-insensitive substring test under Locale.ROOT, so keyword
                // "btc" keeps "BTC/USDT" and drops "ETH/USDT".
                if (keyword.isNotEmpty()) {
                    val tradMaps: MutableList<SimpleTradMap> = ArrayList()
                    for (temp in resource.data!!) {
                        if (temp.symbolName.lowercase(Locale.ROOT)
                                .contains(keyword.lowercase(
                                    Locale.ROOT
                                ))
                        ) {
                            tradMaps.add(temp)
                        }
                    }
                    (mViewModel.searchTradMap).postValue(tradMaps)
                } else {
                    // With no keyword the list is emptied rather than showing every pair.
                    mViewModel.searchTradMap.postValue(ArrayList())
                }
            }
        }
    }

    override fun refresh() {
        // Reruns the last keyword, which is empty until search has been called.
        search(keyword)
    }

    override fun search(keyword: String) {
        // Stored first so that filterResults sees the new keyword when the results arrive.
        this.keyword = keyword;
        mViewModel.searchByKey(keyword)
    }

    inner class ResultAdapter : RecyclerView.Adapter<ResultViewHolder>() {

        private var items: List<SimpleTradMap> = ArrayList()

        @SuppressLint("NotifyDataSetChanged")
        fun updateItems(data: List<SimpleTradMap>) {
            // toList copies the data, so later changes to the posted list do not alter what the
            // adapter shows.
            this.items = data.toList()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
            return ResultViewHolder(
                layoutInflater.inflate(
                    R.layout.market_search_item,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
            holder.bind(position, items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val contentView: View;

        init {
            this.contentView = itemView
        }
        /**
         * The collect icon colour shows whether the pair is collected. Both click handlers expect
         * the host to be SearchActivity and do nothing once the fragment has no activity.
         */
        fun bind(position: Int, map: SimpleTradMap) {
            val fragment = this@ResultSpotFragment
            contentView.findViewById<DINTextVIew>(R.id.market_search_trade_name)
                .setText(map.symbolName)
            if (map.isCollected) {
                contentView.findViewById<FontIconTextView>(R.id.market_search_trade_collect)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.color_primary))
            } else {
                contentView.findViewById<FontIconTextView>(R.id.market_search_trade_collect)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.color_prompt))
            }
            // The bound position and a fixed source label are passed along with the pair when its
            // detail opens.
            itemView.setOnClickListener { view: View? ->
                val activity = fragment.activity
                if (activity != null) {
                    (activity as SearchActivity?)!!.openTradeDetail(position, "搜索框搜索", map)
                }
            }
            contentView.findViewById<FontIconTextView>(R.id.market_search_trade_collect)
                .setOnClickListener { view: View? ->
                    val activity = fragment.activity
                    if (activity != null) {
                        (activity as SearchActivity?)!!.toggleCollect(map)
                    }
                }
        }
    }
}
