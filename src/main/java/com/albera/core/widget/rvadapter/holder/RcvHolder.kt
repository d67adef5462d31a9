/*
 * Wraps one RecyclerView item view and caches child views looked up by id, so repeated binds skip
 * the view-tree search. The companion either wraps an existing view or inflates a layout against a
 * parent. setOnClickListenerById goes through the cache and returns the holder, so calls can be
 * chained.
 */
package com.albera.core.widget.rvadapter.holder

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

class RcvHolder(private val context: Context, val convertView: View) : RecyclerView.ViewHolder(convertView) {
    /**
     * The array is created on the first lookup, so a holder that never looks up a child allocates
     * none.
     */
    private val views: Lazy<SparseArray<View>> = lazy { SparseArray<View>() }

    // Looks up a child view by id and caches the result.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(@IdRes viewId: Int): T? {
        var view: View? = viewCache[viewId]
        // A lookup that found nothing is stored as null, which reads back as a miss, so a missing
        // id is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId)
            viewCache.put(viewId, view)
        }
        // Unchecked cast: a wrong T is not caught here but where the caller uses the returned
        // view.
        return view as T?
    }

    private val viewCache: SparseArray<View>
        get() = views.value

    fun getItemView(): View {
        return itemView
    }

    fun setOnClickListenerById(@IdRes viewId: Int, l: View.OnClickListener?): RcvHolder {
        // Does nothing when the id is not found in this item view.
        findViewCached<View>(viewId)?.setOnClickListener(l)
        return this
    }

    companion object {
        fun create(context: Context, itemView: View): RcvHolder {
            return RcvHolder(context, itemView)
        }

        fun createFromParent(context: Context, parent: ViewGroup?, @LayoutRes layoutId: Int): RcvHolder {
            // With attachToRoot false the parent supplies layout params but the view is not added
            // to it; RecyclerView adds it later.
            val itemView = LayoutInflater.from(context).inflate(layoutId, parent, false)
            return RcvHolder.create(context, itemView)
        }
    }
}
