/*
 * Lets an RcvSingleAdapter work through the delegate model. It claims every item, supplies the one
 * fixed layout id, and forwards binding to the adapter's abstract convert.
 */
package com.albera.core.widget.rvadapter

import com.albera.core.widget.rvadapter.delegate.BaseItemDelegate
import com.albera.core.widget.rvadapter.holder.RcvHolder

class SingleAdapterDelegate<T> constructor(
    private val layoutId: Int,
    theAdapter: RcvSingleAdapter<T>
) : BaseItemDelegate<T>(theAdapter) {
    private var singleAdapter: RcvSingleAdapter<T>? = null

    override fun getItemLayoutId(): Int {
        return layoutId
    }

    override fun isForViewType(item: T, position: Int): Boolean {
        return true
    }

    init {
        singleAdapter = theAdapter
    }

    override fun convert(viewHolder: RcvHolder, `object`: T, position: Int) {
        // singleAdapter is assigned in init, so it is non-null here.
        singleAdapter!!.convert(viewHolder, `object`, position)
    }
}
