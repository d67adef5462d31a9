/*
 * A generic RecyclerView adapter that lays out positions as headers, then data items, then an
 * optional load-more row, then footers. Data rows take their view type and layout from
 * ItemDelegateManager and are bound through it. Header and footer rows use the keys of their
 * SparseArrays as view types. The load-more row exists only while a load-more view or layout is
 * set and the data list is empty, and getItemViewType caches its position. Item clicks, long
 * clicks and per-child clicks go to the registered listeners, with the item looked up from the
 * holder's layout position.
 */
package com.albera.core.widget.rvadapter

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.core.widget.rvadapter.delegate.BaseItemDelegate
import com.albera.core.widget.rvadapter.converter.ItemBinder
import com.albera.core.widget.rvadapter.converter.ItemConverter
import com.albera.core.widget.rvadapter.manager.ItemDelegateManager
import com.albera.core.widget.rvadapter.holder.RcvHolder

abstract class RcvMultiAdapter<T> constructor(
    private var context: Context,
    dataList: List<T>?
) : RecyclerView.Adapter<RcvHolder>() {
    private var loadMoreView: View? = null
    private var loadMoreLayoutId: Int = 0
    /**
     * The constructor and replaceData copy elements in, so later changes to the passed lists do
     * not affect this list.
     */
    var data: MutableList<T> = ArrayList()
        private set
    private val headerViews: SparseArray<View> by lazy { SparseArray<View>() }

    private val footerViews: SparseArray<View> by lazy { SparseArray<View>() }

    /**
     * Stays -1 until getItemViewType first returns the load-more type; after that, only that
     * position counts as load-more.
     */
    private var loadMorePosition = -1

    /**
     * Maps a child view id to its listener, and every key gets a click listener installed on each
     * bind.
     */
    private val childListenerMap: HashMap<Int, OnChildClickListener<T>> by lazy { HashMap() }
    private var itemClickListener: ItemConverter<T>? = null
    private var itemLongClickListener: ItemBinder<T>? = null

    /**
     * 自动生成类型的管理者
     */
    private var itemTypeManager: ItemDelegateManager<T> = ItemDelegateManager()

    interface OnChildClickListener<T> {
        fun onChildClick(id: Int, view: View, data: T?, position: Int)
    }


    init {
        if (!dataList.isNullOrEmpty()) {
            data.addAll(dataList)
        }
    }

    @SensorsDataInstrumented
    private fun onItemClick(viewHolder: RcvHolder, view: View?) {
        itemClickListener?.let {
            val position = viewHolder.layoutPosition
            // The !! requires the clicked layout position to still map to a data item.
            it.convert(viewHolder, getItem(position)!!, position)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onItemLongClick(viewHolder: RcvHolder, view: View?): Boolean {
        if (itemLongClickListener != null) {
            val position = viewHolder.layoutPosition
            itemLongClickListener!!.convert(viewHolder, getItem(position)!!, position)
        }
        // Returning true consumes the long press, so no click follows it.
        return true
    }

    private fun bindItem(
        holder: RcvHolder,
        item: T, position: Int
    ) {
        itemTypeManager.convert(holder, item, position)
    }

    private fun getChildListeners(): HashMap<Int, OnChildClickListener<T>> {
        return childListenerMap
    }

    @SensorsDataInstrumented
    private fun onChildClick(id: Int, data: T, holder: RcvHolder, view: View) {
        if (getChildListeners()[id] != null) {
            getChildListeners()[id]!!.onChildClick(id, view, data, holder.layoutPosition)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun getItem(position: Int): T? {
        // Positions are shifted past the headers, and anything beyond the data list yields null.
        // Example: with 2 headers, position 5 gives data[3].
        val p = position - headerCount
        return if (p < data.size) data[p] else null
    }

    fun hasTypedItems(): Boolean {
        // Needs both a delegate and at least one item; otherwise data rows fall back to the
        // default view type.
        return itemTypeManager.getDelegateCount() > 0 && dataCount > 0
    }

    fun addData(items: List<T>?) {
        if (!items.isNullOrEmpty()) {
            // Load-more shows only while data is empty, so its row is removed and the new items
            // take its slot. Example: with 2 headers, the items are inserted from position 2.
            if (isLoadMoreVisible()) {
                notifyItemRemoved(loadMorePosition)
            }
            val insertPosition = headerCount + dataCount
            data.addAll(items)
            notifyItemRangeInserted(insertPosition, items.size)
        }
    }

    fun addItemDelegate(itemDelegate: BaseItemDelegate<T>) {
        itemTypeManager.addDelegate(itemDelegate)
    }
    val dataCount: Int
        get() = data.size

    fun getFooterCount(): Int {
        return footerViews.size()
    }

    fun getLoadMoreCount(): Int {
        return if (isLoadMoreVisible()) 1 else 0
    }


    override fun getItemCount(): Int {
        return dataCount + getLoadMoreCount() + headerCount + getFooterCount()
    }

    override fun getItemViewType(position: Int): Int {
        //是否是Header
        if (isHeaderPosition(position)) {
            // A header's index equals its position, so its view type is its SparseArray key.
            return headerViews.keyAt(position)
        }

        //是否是LoadMore
        if (isLoadMoreVisible() && (loadMorePosition == -1 || position == loadMorePosition)) {
            loadMorePosition = position
            return LOAD_MORE_TYPE
        }

        //是否是Footer
        if (isFooterPosition(position)) {
            // Footer index is the position minus every row before the footers. Example: 1 header,
            // 3 items and no load-more make position 4 footer 0.
            return footerViews.keyAt(position - dataCount - headerCount - getLoadMoreCount())
        }

        //设置了type是否是多个类型
        if (hasTypedItems()) {
            return itemTypeManager.getItemViewType(getItem(position)!!, position)
        }

        return super.getItemViewType(position)
    }

    val headerCount: Int
        get() {
            return headerViews.size()
        }

    /**
     * RecyclerView has LoadMore Type
     *
     * @return IsLoadMore
     */
    fun isLoadMoreVisible(): Boolean {
        // Visible only when a load-more view or layout is set and there is no data; adding data
        // hides it.
        return (loadMoreView != null || loadMoreLayoutId != 0) && dataCount == 0
    }

    fun isFooterPosition(p: Int): Boolean {
        // Example: 1 header, 3 items and 2 footers put the footers at positions 4 and 5.
        return p >= dataCount + headerCount + getLoadMoreCount() && p < (dataCount + headerCount + getLoadMoreCount()
                + getFooterCount())
    }

    fun isHeaderPosition(p: Int): Boolean {
        return p < headerCount
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Headers, footers and, while load-more is visible, every row span the full
                    // grid width.
                    return if (isHeaderPosition(position) || isFooterPosition(position) || isLoadMoreVisible()) manager.spanCount else 1
                }
            }
            manager.spanCount = manager.spanCount
        }
    }


    override fun onBindViewHolder(holder: RcvHolder, position: Int) {

        //Footer、Header、LoadMore以外的
        if (isHeaderPosition(position) || isFooterPosition(position) || isLoadMoreVisible()) {
            return
        }

        val data = getItem(position)
        if (data != null) {
            bindItem(holder, data, position)
            // Listeners are reset on every bind so they capture the item this holder currently
            // shows.
            for (id in childListenerMap.keys) {
                holder.setOnClickListenerById(id) { v ->
                    onChildClick(id, data, holder, v)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RcvHolder {
        when (viewType) {
            // Once loadMoreView is cached, later load-more holders wrap that same view. The first
            // call inflates the layout and keeps the inflated view.
            LOAD_MORE_TYPE -> if (loadMoreView != null) {
                return RcvHolder.create(context, loadMoreView!!)
            } else {
                loadMoreView =
                    RcvHolder.createFromParent(context, parent, loadMoreLayoutId).convertView
                return RcvHolder.createFromParent(context, parent, loadMoreLayoutId)
            }
        }
        // A type of 2000000 or more is a footer and a type of 1000000 or more is a header, each
        // only if its array holds that key. Every other type gets a delegate layout.
        if (viewType < 2000000 || footerViews[viewType] == null) {
            if (viewType < 1000000 || headerViews[viewType] == null) {
                val holder: RcvHolder
                val layoutId = itemTypeManager.getItemLayoutId(viewType)
                holder = RcvHolder.createFromParent(context, parent, layoutId)

                // can define view event
                bindClickListeners(holder)
                // Click listeners are wired once per created holder, and subclasses can add more
                // in onViewHolderCreated.
                onViewHolderCreated(holder, parent, viewType)

                return holder
            }
            return RcvHolder.create(context, headerViews[viewType]!!)
        }
        return RcvHolder.create(context, footerViews[viewType]!!)
    }
    override fun onViewAttachedToWindow(holder: RcvHolder) {
        super.onViewAttachedToWindow(holder)
        if (isHeaderPosition(holder.layoutPosition) || isFooterPosition(holder.layoutPosition) || isLoadMoreVisible()) {
            val lp = holder.itemView.layoutParams
            // Staggered grids mark the same full-width rows as full span.
            if (lp != null && lp is StaggeredGridLayoutManager.LayoutParams) {
                lp.isFullSpan = true
            }
        }
    }

    open fun onViewHolderCreated(holder: RcvHolder, parent: ViewGroup, viewType: Int) {

    }

    fun replaceData(items: List<T>?) {
        data.clear()
        if (!items.isNullOrEmpty()) {
            data.addAll(items)
        }
        // Null or empty input leaves the list empty, which brings back the load-more row if one is
        // set.
        notifyDataSetChanged()
    }


    fun setLoadMoreLayout(layoutId: Int) {
        loadMoreLayoutId = layoutId
    }

    fun bindClickListeners(viewHolder: RcvHolder) {
        viewHolder.convertView.setOnClickListener { v ->
            onItemClick(
                viewHolder,
                v
            )
        }
        viewHolder.convertView.setOnLongClickListener { v ->
            onItemLongClick(
                viewHolder,
                v
            )
        }
    }

    companion object {
        private const val LOAD_MORE_TYPE = Int.MAX_VALUE - 1
    }
}
