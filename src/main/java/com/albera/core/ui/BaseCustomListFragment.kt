/*
 * Abstract fragment that shows Parcelable items in a subclass-supplied RecyclerView, using an
 * RcvSingleAdapter subclass. onViewCreated builds the adapter from the items list and attaches the
 * decoration, the layout manager (the subclass one or a wrap-content linear default) and the
 * adapter. After that, setData replaces the content with a full refresh, and updateWithDiff
 * computes a DiffUtil result against the previous items and dispatches it. Both keep items as a
 * copy of the latest data, so the next diff has a correct old list. Row clicks are debounced and
 * sent to the OnItemClickListener present at click time.
 */
package com.albera.core.ui

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.albera.core.R
import com.albera.core.util2.setAntiShakeClickListener as onSingleClick
import com.albera.core.util.DisplayUtil
import com.albera.core.widget.WrapContentLinearLayoutManager
import com.albera.core.widget.rvadapter.RcvSingleAdapter
import com.albera.core.widget.rvadapter.holder.RcvHolder

/**
 *
 * 列表基类，用于显示列表对象
 */
abstract class BaseCustomListFragment<T: Parcelable> : BaseFragment() {
    /**
     * Starting list handed to the adapter. setData and updateWithDiff keep it in step with the
     * adapter's data.
     */
    private val items = mutableListOf<T>()
    /**
     * Null until onViewCreated, so the data calls before that only update items.
     */
    private var adapter: ListItemAdapter2? = null
    private var itemClickListener: OnItemClickListener<T>? = null
    companion object{
        fun <T: Parcelable> getItemClickListener(fragment: BaseCustomListFragment<T>) : OnItemClickListener<T>? = fragment.itemClickListener
    }
    /**
     * Must be available by onViewCreated, where it is configured.
     */
    abstract val recyclerView: RecyclerView
    abstract fun bindItem(itemView: View, coin: T);
    open val itemDecoration : RecyclerView.ItemDecoration? = null
    /**
     * When null, onViewCreated falls back to WrapContentLinearLayoutManager.
     */
    open val layoutManager : RecyclerView.LayoutManager? = null

    abstract val itemLayoutId: Int
    fun getAdapter() = adapter

    interface OnItemClickListener<T> {
        fun onItemClick(position: Int, itemView: View, item: T)
    }

    /**
     * Returns the subclass decoration if present. Otherwise it builds a 0.5dp color_divider line,
     * which needs an attached context.
     */
    private fun createDefaultItemDecoration(): RecyclerView.ItemDecoration {

        val defaultDecoration = itemDecoration
        return  if (defaultDecoration == null) {
            BaseItemDecoration.Builder()
                    .setSpace(DisplayUtil.dpToPixels(requireContext(), 0.5f))
                    .setDividerColor(ContextCompat.getColor(requireContext(), R.color.color_divider))
                    .build()
        } else
            defaultDecoration
    }


    fun notifyDataChanged() {
        adapter?.notifyDataSetChanged()
    }
    /**
     * The diff is computed against the old items before they are replaced. Copying newData first
     * keeps later changes by the caller out of the next diff.
     */
    fun updateWithDiff(newData: List<T>) {
        val copy = newData.toList()
        val diff: DiffUtil.DiffResult = DiffUtil.calculateDiff(ItemDiffCallBack(this.items,newData))
        adapter?.let {
            it.replaceData(newData.toMutableList())
            diff.dispatchUpdatesTo(it)
        }
        items.clear()
        items.addAll(copy)
    }
    /**
     * A null list is treated as empty. In that case the adapter's data is cleared instead of
     * replaced, and a full refresh follows either way.
     */
    fun setData(newData: List<T>?) {
        val copy = newData.orEmpty().toList()
        items.clear()
        items.addAll(copy)
        if (newData.isNullOrEmpty()) {
            adapter?.data?.clear()
        } else {
            adapter?.replaceData(newData.toMutableList() )
        }
        adapter?.notifyDataSetChanged()
    }
    fun setOnItemClickListener(listener: OnItemClickListener<T>) {
        this.itemClickListener = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ListItemAdapter2(requireContext(), items)
        // The empty view is placed in the adapter's load-more slot.
        adapter?.setLoadMoreLayout(R.layout.core_common_emptyview) //暂时装一个空视图
        recyclerView.addItemDecoration(createDefaultItemDecoration())
        recyclerView.layoutManager = layoutManager ?: WrapContentLinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

    }
    /**
     * Passes the fragment's items list and its itemLayoutId to the base adapter.
     */
    inner class ListItemAdapter2(context: Context, items: List<T>) : RcvSingleAdapter<T>(context, this@BaseCustomListFragment.itemLayoutId, items) {
        override fun convert(holder: RcvHolder, data: T, position: Int) {
            // Binds from the adapter's own data at the given position, not from the data
            // parameter.
            if (position < dataCount)
                this@BaseCustomListFragment.bindItem(holder.itemView, this.data[position])
            else
            "onBindViewHolder发生数组越界  $this"
        }

        /**
         * Same debounced click pattern as the activity list. The position is checked against the
         * adapter's current data before the item is read.
         */
        override fun onViewAttachedToWindow(holder: RcvHolder) {
            super.onViewAttachedToWindow(holder)
            holder.itemView.onSingleClick {
                BaseCustomListFragment.getItemClickListener(this@BaseCustomListFragment)?.let {
                    if (holder.adapterPosition in data.indices)
                    it.onItemClick(holder.adapterPosition, holder.itemView, data[holder.adapterPosition])
                }

            }
        }

    }
}
