/*
 * Shows a list of Parcelable items inside an activity. onCreate sets the subclass's layout, then
 * gives the RecyclerView found by getRecyclerViewId a decoration, a layout manager and the inner
 * adapter, in that order. setData replaces the rows through that adapter, the subclass binds each
 * row, and clicks on attached rows go to the listener given to setOnItemClickListener.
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
import com.albera.core.ui.ws.WSBaseActivity
import com.albera.core.util.DisplayUtil
import com.albera.core.widget.WrapContentLinearLayoutManager
import com.albera.core.widget.rvadapter.RcvSingleAdapter
import com.albera.core.widget.rvadapter.holder.RcvHolder

abstract class BaseWSCustomListActivity<T : Parcelable> : WSBaseActivity() {

  /**
   * Handed to the adapter as its initial items.
   */
  private val data = mutableListOf<T>()

  private var listener: ItemClickListener<T>? = null

  var adapter: ListItemAdapter2? = null
    private set

  abstract fun getLayoutId(): Int
  abstract fun getRecyclerViewId(): Int

  abstract fun getItemLayoutRes(): Int

  abstract fun bindItem(itemView: View, bean: T)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must come before the findViewById calls, which look up the RecyclerView inside this layout.
    setContentView(getLayoutId())

    adapter = ListItemAdapter2(this, data)
    findViewById<RecyclerView>(getRecyclerViewId()).addItemDecoration(getDefaultDecoration())
    // The override is used when it is non-null; otherwise a WrapContentLinearLayoutManager is
    // created on baseContext.
    findViewById<RecyclerView>(getRecyclerViewId()).layoutManager = if (this.getLayoutManager() != null)
      this.getLayoutManager()
    else WrapContentLinearLayoutManager(baseContext)
    findViewById<RecyclerView>(getRecyclerViewId()).adapter = adapter
  }

  /**
   * Null or empty input clears the rows; otherwise a copied list replaces them, and then the whole
   * list is redrawn.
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

  open fun getLayoutManager():RecyclerView.LayoutManager?{
    return null
  }

  open fun getCustomItemDecoration(): RecyclerView.ItemDecoration? = null

  /**
   * Uses getCustomItemDecoration when it is set; otherwise builds a 0.5 dp divider in
   * color_divider using baseContext.
   */
  private fun getDefaultDecoration(): RecyclerView.ItemDecoration =
      if (getCustomItemDecoration() == null) BaseItemDecoration.Builder()
          .setSpace(DisplayUtil.dpToPixels(baseContext, 0.5f))
          .setDividerColor(ContextCompat.getColor(baseContext, R.color.color_divider)).build()
      else getCustomItemDecoration()!!

  inner class ListItemAdapter2(context: Context, items: List<T>?) :
      RcvSingleAdapter<T>(context, getItemLayoutRes(), items) {
    override fun convert(holder: RcvHolder, itemData: T, position: Int) {
      // A row at or past dataCount binds nothing.
      if (position < this.dataCount) {
        this@BaseWSCustomListActivity.bindItem(holder.itemView, data[position])
      } else {
        // position beyond the data: nothing is bound
        "onBindViewHolder发生数组越界  " + this
      }
    }

    override fun onViewAttachedToWindow(holder: RcvHolder) {
      super.onViewAttachedToWindow(holder)

      holder.itemView.setOnThrottledClickListener {
        // The position is checked when the click happens, so clicks on rows that were removed or
        // are between positions (-1) are dropped.
        if (holder.adapterPosition < 0 || holder.adapterPosition >= data.size) return@setOnThrottledClickListener
        listener?.onItemClick(holder.adapterPosition, holder.itemView, data[holder.adapterPosition])
      }
    }
  }
}
