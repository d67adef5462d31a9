/*
 * Runs a paged list. Pulling the SwipeRefreshLayout asks for page 1, and reaching the end of the
 * LoadMoreRecyclerView asks for the next page; both requests go through the subclass's loadData
 * with a page size of 20. The subclass answers with setData or addData, and each answer sets
 * hasMore from its size, which decides whether later load-more requests are sent. The pull handler
 * and finishRefresh both reset page and hasMore to 1 and true before reloading.
 */
package com.albera.core.ui

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.albera.core.R
import com.albera.core.util.DisplayUtil
import com.albera.core.widget.LoadMoreRecyclerView
import com.albera.core.widget.WrapContentLinearLayoutManager
import com.albera.core.widget.rvadapter.RcvSingleAdapter
import com.albera.core.widget.rvadapter.holder.RcvHolder

/**
 * ## 分页加载ListView
 */
abstract class BaseLoadMoreListFragment<T : Parcelable> : BaseFragment() {

  private val pageSize = 20
  private var page = 1
  private var adapter: ListItemAdapter2? = null
  private var hasMore = true
  override fun getLayoutId(): Int = R.layout.core_loadmore_recycler_view

  /**
   * The finally block redraws even if clearing or replacing throws. A null list counts as size 0,
   * so it also turns hasMore off.
   */
  fun setData(newData: List<T>?) {
    try {
      if (newData.isNullOrEmpty()) {
        adapter?.data?.clear()
      } else {
        adapter?.replaceData(newData.toMutableList())
      }

      updateHasMore(newData?.size ?: 0)
    } finally {
      adapter?.notifyDataSetChanged()
    }
  }

  fun addData(newData: List<T>?) {
    if (newData.isNullOrEmpty()) {
      return
    }
    // Index of the first new row, taken before the append so the range notification below points
    // at it.
    val start = adapter?.dataCount ?: 0

    adapter?.addData(newData)
    updateHasMore(newData.size)
    adapter?.notifyItemRangeInserted(start, newData.size)

    checkLoadMoreEnd(newData.size)
  }

  fun refreshAdapter() {
    adapter?.notifyDataSetChanged()
  }

  /**
   * A page as long as pageSize means more may follow: 20 items keep hasMore true, while 13 turn it
   * off.
   */
  private fun updateHasMore(dataSize: Int) {
    hasMore = dataSize >= pageSize
  }

  private fun checkLoadMoreEnd(size: Int) {
    // Equal counts mean the list was empty before this append (0 + 20 = 20), so the whole list is
    // redrawn after the range insert. A null adapter never matches.
    if (adapter?.dataCount == size) {
      refreshAdapter()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    adapter = ListItemAdapter2(requireContext(), null)
    view.findViewById<LoadMoreRecyclerView>(R.id.core_load_more_rv).recyclerView.layoutManager =
        WrapContentLinearLayoutManager(context)
    view.findViewById<LoadMoreRecyclerView>(R.id.core_load_more_rv).recyclerView.addItemDecoration(resolveItemDecoration())

    view.findViewById<LoadMoreRecyclerView>(R.id.core_load_more_rv).recyclerView.adapter = adapter
    view.findViewById<SwipeRefreshLayout>(R.id.core_srl_container).setOnRefreshListener {
      // The reset lets load-more run again after the list had been exhausted.
      page = 1
      hasMore = true
      startRequest(true, 1, pageSize)
    }
    adapter?.setLoadMoreLayout(R.layout.core_common_emptyview)
    view.findViewById<LoadMoreRecyclerView>(R.id.core_load_more_rv).setOnLoadMoreListener {
      if (hasMore) {
        // page is advanced before the request, so loadData receives the number of the page to
        // fetch.
        page += 1
        startRequest(false, page, pageSize)
      } else {
        // No more pages are expected, so the load-more view is told to stop instead of sending a
        // request.
        view.findViewById<LoadMoreRecyclerView>(R.id.core_load_more_rv).onStop()
      }
    }
  }

  private fun resolveItemDecoration(): RecyclerView.ItemDecoration = if (getCustomItemDecoration() == null) BaseItemDecoration.Builder()
          .setSpace(DisplayUtil.dpToPixels(requireContext(), 0.5f))
          .setDividerColor(ContextCompat.getColor(requireContext(), R.color.color_divider)).build()
      else getCustomItemDecoration()!!

  open fun getCustomItemDecoration(): RecyclerView.ItemDecoration? = null

  abstract fun getItemLayoutRes(): Int

  abstract fun bindItem(itemView: View, coin: T)

  private fun startRequest(isRefresh: Boolean, curPage: Int, sizePage: Int) {
    loadData(isRefresh, curPage, sizePage)
  }

  abstract fun loadData(isRefresh: Boolean, curPage: Int, sizePage: Int)

  /**
   * Shows the swipe spinner and reloads the first page, as a pull does.
   */
  fun finishRefresh() {
    view?.findViewById<SwipeRefreshLayout>(R.id.core_srl_container)?.let {
      it.isRefreshing = true
      page = 1
      hasMore = true
      startRequest(true, 1, pageSize)
    }
  }

  fun finishLoadMore() {
    // Calls onStart on the load-more view and hides the swipe spinner, whichever of the two
    // requests has finished.
    view?.findViewById<LoadMoreRecyclerView>(R.id.core_load_more_rv)?.onStart()
    view?.findViewById<SwipeRefreshLayout>(R.id.core_srl_container)?.isRefreshing = false
  }

  inner class ListItemAdapter2(context: Context, items: List<T>?) :
      RcvSingleAdapter<T>(context, getItemLayoutRes(), items) {
    override fun convert(holder: RcvHolder, itemData: T, position: Int) {
      if (position < this.data.size) {
        this@BaseLoadMoreListFragment.bindItem(holder.itemView, data[position])
      } else {
        // position beyond the data: nothing is bound
        "onBindViewHolder发生数组越界  " + this
      }
    }
  }
}
