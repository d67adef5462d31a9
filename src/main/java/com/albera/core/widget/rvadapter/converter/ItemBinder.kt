/*
 * Contract for writing one item's data into a holder at the given adapter position.
 */
package com.albera.core.widget.rvadapter.converter

import com.albera.core.widget.rvadapter.holder.RcvHolder

interface ItemBinder<T> {
    fun convert(holder: RcvHolder, item: T, position: Int)
}
