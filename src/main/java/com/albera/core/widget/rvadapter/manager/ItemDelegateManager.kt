package com.albera.core.widget.rvadapter.manager

import com.albera.core.widget.rvadapter.delegate.BaseItemDelegate
import com.albera.core.widget.rvadapter.holder.RcvHolder

/**
 * Holds the adapter's item delegates. A delegate's view type is its index here, so the type of a
 * row is the index of the first delegate that accepts the item.
 */
class ItemDelegateManager<T> {

    private val delegates = ArrayList<BaseItemDelegate<T>>()

    fun addDelegate(delegate: BaseItemDelegate<T>) {
        delegates.add(delegate)
    }

    fun getDelegateCount(): Int = delegates.size

    fun getItemViewType(item: T, position: Int): Int {
        val index = delegates.indexOfFirst { it.isForViewType(item, position) }
        check(index >= 0) { "No item delegate accepts the item at position $position" }
        return index
    }

    fun getItemLayoutId(viewType: Int): Int = delegates[viewType].getItemLayoutId()

    fun convert(holder: RcvHolder, item: T, position: Int) {
        delegates[getItemViewType(item, position)].convert(holder, item, position)
    }
}
