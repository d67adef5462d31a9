/*
 * Shows a list of Parcelable items in a RecyclerView. A subclass supplies the screen layout, the
 * RecyclerView, the item layout and a bind callback for each item. onCreate sets the content view,
 * then installs a decoration, a layout manager and an adapter that reads the activity's own item
 * list. Taps on items go to an optional listener along with the tapped item.
 */
package com.albera.core.ui

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.albera.core.R
import com.albera.core.util2.setAntiShakeClickListener as setOnClick
import com.albera.core.util.DisplayUtil
import com.albera.core.widget.WrapContentLinearLayoutManager

abstract class BaseListActivity<T: Parcelable>: BaseActivity() {
    /**
     * The adapter is handed this same list, so changes made here reach the RecyclerView once the
     * adapter is notified.
     */
    private val items = mutableListOf<T>()
    private var itemClickListener: ItemClickListener<T>? = null
    private var listAdapter: ListItemAdapter? = null

    @LayoutRes
    abstract fun getLayoutResId(): Int

    abstract fun onBindItem(itemView: View, coin: T)

    @LayoutRes
    abstract fun getItemLayoutId(): Int

    abstract fun getRecyclerView(): RecyclerView
    open fun getItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    open fun getCustomLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    /**
     * If the subclass gives no decoration, the default is a 0.5dp bar in color_divider with no
     * edge space; a non-null result is used as it is.
     */
    private fun getDefaultItemDecoration(): RecyclerView.ItemDecoration {
        if (getItemDecoration() == null) {
            return BaseItemDecoration.Builder()
                .run {
                    space = DisplayUtil.dpToPixels(baseContext, 0.5f)
                    dividerColor = ContextCompat.getColor(baseContext, R.color.color_divider)

                    build()
                }
        } else {
            return getItemDecoration()!!
        }
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getRecyclerView is called only after the layout is set, so subclasses can look the view
        // up in the content view.
        setContentView(getLayoutResId())
        listAdapter = ListItemAdapter(items)
        getRecyclerView().addItemDecoration(getDefaultItemDecoration())
        getRecyclerView().layoutManager = if (getCustomLayoutManager() == null) {
            WrapContentLinearLayoutManager(this@BaseListActivity)
        } else {
            getCustomLayoutManager()!!
        }
        getRecyclerView().adapter = listAdapter
    }

    inner class ListItemAdapter(private val items: List<T>) : RecyclerView.Adapter<ListItemAdapter.ListTabViewHolder>() {
        override fun onBindViewHolder(holder: ListTabViewHolder, position: Int) {
            holder.bind(items[position])
        }

        /**
         * Each position gets its own view type, so a recycled holder is reused only for the same
         * position, and onCreateViewHolder runs for each new position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListTabViewHolder {
            return ListTabViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(getItemLayoutId(), parent, false)
            )
        }

        override fun onViewAttachedToWindow(holder: ListTabViewHolder) {
            super.onViewAttachedToWindow(holder)
            // The listener is set again on each attach and reads adapterPosition at tap time; the
            // range check drops taps while the position is -1 or past the end of the list.
            holder.itemView.setOnClick {
                if (holder.adapterPosition >= 0 && holder.adapterPosition < items.size) {
                    itemClickListener?.onItemClick(holder.itemView, items[holder.adapterPosition])
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        inner class ListTabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(coin: T) {
                onBindItem(itemView, coin)
            }
        }
    }

    interface ItemClickListener<T> {
        fun onItemClick(view: View, item: T)
    }
}
