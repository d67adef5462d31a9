/*
 * Base class for one view type in a multi-type adapter: each subclass names the layout to inflate,
 * decides from the item and position whether it handles that item, and binds the item into the
 * holder.
 */
package com.albera.core.widget.rvadapter.delegate

import com.albera.core.widget.rvadapter.RcvMultiAdapter
import com.albera.core.widget.rvadapter.holder.RcvHolder

abstract class BaseItemDelegate<T> {
    private var adapter: RcvMultiAdapter<T>? = null

    constructor()

    constructor(adapter: RcvMultiAdapter<T>?) {
        this.adapter = adapter
    }

    abstract fun getItemLayoutId(): Int

    abstract fun isForViewType(item: T, position: Int): Boolean
    abstract fun convert(holder: RcvHolder, item: T, position: Int)
}
