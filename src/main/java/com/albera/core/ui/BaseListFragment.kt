/*
 * Shows a list of Parcelable items in a RecyclerView that is the fragment's root view, while a
 * subclass supplies the row layout and the binding of each item. onViewCreated builds the inner
 * adapter and wires the decoration, layout manager and adapter. setData and refresh then push
 * changes through that adapter, and clicks on attached rows go to the listener given to
 * setOnItemClickListener. Before onViewCreated runs, adapter is null, so setData and refresh do
 * nothing.
 */
package com.albera.core.ui

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.albera.core.R
import com.albera.core.util2.setAntiShakeClickListener as setOnThrottledClickListener
import com.albera.core.util.DisplayUtil
import com.albera.core.widget.WrapContentLinearLayoutManager
import com.albera.core.widget.rvadapter.RcvSingleAdapter
import com.albera.core.widget.rvadapter.holder.RcvHolder

abstract class BaseListFragment<T : Parcelable> : BaseFragment() {
  var adapter: ListItemAdapter2? = null
    private set
  private var listener: ItemClickListener<T>? = null

  override fun getLayoutId(): Int = R.layout.core_recycler_view

  fun refresh() {
    adapter?.notifyDataSetChanged()
  }

  /**
   * Null and empty input both clear the rows. Otherwise the list is copied with toMutableList
   * before replaceData, and every path ends in a full redraw.
   */
  fun setData(newData: List<T>?) {
    if (newData.isNullOrEmpty()) {
      adapter?.data?.clear()
    } else {
      adapter?.replaceData(newData.toMutableList())
    }
    adapter?.notifyDataSetChanged()
  }

  fun setOnItemClickListener(listener: ItemClickListener<T>) {
    this.listener = listener
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    adapter = ListItemAdapter2(requireContext(), null)
    adapter?.setLoadMoreLayout(R.layout.core_common_emptyview)
    // Each of the following steps runs only when the root view is a RecyclerView; any other root
    // skips them without error.
    val declarationItemDecoration: RecyclerView.ItemDecoration = resolveItemDecoration()
    (view as? RecyclerView)?.addItemDecoration(declarationItemDecoration)
    (view as? RecyclerView)?.layoutManager = if (this.getLayoutManager() == null)
      WrapContentLinearLayoutManager(requireContext())
    else this.getLayoutManager()!!
    (view as? RecyclerView)?.adapter = adapter
  }

  /**
   * Uses the subclass's decoration when there is one, otherwise a 0.5 dp divider in color_divider.
   */
  private fun resolveItemDecoration(): RecyclerView.ItemDecoration =
      if (getCustomItemDecoration() == null) BaseItemDecoration.Builder()
          .setSpace(DisplayUtil.dpToPixels(requireContext(), 0.5f))
          .setDividerColor(ContextCompat.getColor(requireContext(), R.color.color_divider)).build()
      else getCustomItemDecoration()!!

  open fun getLayoutManager():RecyclerView.LayoutManager?{
    return null
  }

  open fun getCustomItemDecoration(): RecyclerView.ItemDecoration? = null

  abstract fun getItemLayoutRes(): Int

  abstract fun bindItem(itemView: View, coin: T)

  inner class ListItemAdapter2(context: Context, items: List<T>?) :
      RcvSingleAdapter<T>(context, getItemLayoutRes(), items) {


    override fun convert(holder: RcvHolder, itemData: T, position: Int) {
      // Binds from the adapter's own list by position; a position at or past dataCount binds
      // nothing.
      if (position < this.dataCount) {
        this@BaseListFragment.bindItem(holder.itemView, data[position])
      } else {
        // position beyond the data: nothing is bound
        "onBindViewHolder发生数组越界  " + this
      }
    }

    override fun onViewAttachedToWindow(holder: RcvHolder) {
      super.onViewAttachedToWindow(holder)
      holder.itemView.setOnThrottledClickListener {
        // adapterPosition is read when the click happens, so a row that was removed or is between
        // positions (-1 or past the end) is ignored instead of being indexed out of range.
        if (holder.adapterPosition < 0 || holder.adapterPosition >= data.size) return@setOnThrottledClickListener
        listener?.onItemClick(holder.adapterPosition, holder.itemView, data[holder.adapterPosition])
      }
    }
  }
}
