/*
 * Declares a callback for when a single list item is clicked.
 */
package com.albera.core.ui

import android.view.View

interface ItemClickListener<T> {

    /**
     * 单项点击事件回调
     */
    fun onItemClick(position: Int, view: View, item: T)

}
