/*
 * Contract for filling a holder's views from one item at its adapter position.
 */
package com.albera.core.widget.rvadapter.converter

import com.albera.core.widget.rvadapter.holder.RcvHolder

interface ItemConverter<T> {
    fun convert(holder: RcvHolder, item: T, position: Int)
}
