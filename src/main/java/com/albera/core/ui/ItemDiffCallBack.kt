/*
 * Tells DiffUtil how two nullable Parcelable lists differ, so that RecyclerView updates only the
 * rows that changed.
 */
package com.albera.core.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil

class ItemDiffCallBack<T : Parcelable>(
    private val oldList: List<T>?,
    private val newList: List<T>?
) : DiffUtil.Callback() {

    companion object {}

    override fun getOldListSize(): Int {
        return oldList?.size ?: 0
    }

    override fun getNewListSize(): Int {
        return newList?.size ?: 0
    }

    /**
     * Compares by reference, so an equal but newly built object counts as a different item and is
     * removed and inserted rather than changed.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // 判断代表同一项的两个对象是否相同
        return oldList?.get(oldItemPosition) === newList?.get(newItemPosition)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // 判断两项的内容是否相同
        val oldContent = oldList!![oldItemPosition]
        val newContent = newList!![newItemPosition]
        val message = "oldContent:$oldContent newContent:$newContent"
        return oldContent == newContent
    }

    /**
     * Returns a Bundle every time, even an empty one when the contents are equal; the new item
     * goes under "content" only when it differs.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val oldContent = oldList!![oldItemPosition]
        val newContent = newList!![newItemPosition]
        val payLoad = Bundle()
        if (oldContent != newContent) {
            payLoad.putParcelable("content", newContent)
        }
        return payLoad
    }
}
