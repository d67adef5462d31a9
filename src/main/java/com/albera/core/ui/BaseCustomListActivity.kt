/*
 * Abstract activity that shows a list of Parcelable items in a RecyclerView. Subclasses provide
 * the screen layout, the RecyclerView id, the row layout and bindItem. onCreate inflates the
 * layout and wires an inner adapter to the same list object that setItems refills, so the data
 * flows setItems → items → adapter → bindItem. Row clicks pass through a debounced click listener
 * to whatever ItemClickListener is set at click time. When no itemDecoration override is given,
 * the list uses a thin default divider.
 */
package com.albera.core.ui

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.albera.core.R
import com.albera.core.util2.setAntiShakeClickListener as onSingleClick
import com.albera.core.util.DisplayUtil
import com.albera.core.widget.WrapContentLinearLayoutManager

 abstract class BaseCustomListActivity<T: Parcelable> : BaseActivity() {
    /**
     * The adapter holds this exact list, so it is refilled in place and never reassigned.
     */
    private val items = mutableListOf<T>()
    /**
     * Null until onCreate. Items given to setItems earlier are kept in the list and appear once
     * the adapter is attached.
     */
    private var adapter: ListItemAdapter? = null
    private var itemClickListener: ItemClickListener<T>? = null

    companion object{
        /**
         * The inner adapter uses this to read the private listener at click time, so a listener
         * set after onCreate still takes effect.
         */
        fun <T: Parcelable> getItemClickListener(activity: BaseCustomListActivity<T>) : ItemClickListener<T>? = activity.itemClickListener
    }
    fun setItemClickListener(listener: ItemClickListener<T>?) {
        itemClickListener = listener
    }

    fun setItems(newItems: List<T>) {
        items.clear()
        items.addAll(newItems)
        adapter?.notifyDataSetChanged()
    }

    abstract fun bindItem(itemView: View, bean: T)
    open val itemDecoration : RecyclerView.ItemDecoration? = null
    abstract val layoutId: Int
    abstract val recyclerViewId: Int
    abstract val itemLayoutId: Int

    /**
     * Uses the subclass decoration when one is given. Otherwise it builds a 0.5dp divider in
     * color_divider.
     */
    private fun createDefaultItemDecoration(): RecyclerView.ItemDecoration {

        val defaultDecoration = itemDecoration
        return  if (defaultDecoration == null) {
            BaseItemDecoration.Builder()
                    .setSpace(DisplayUtil.dpToPixels(baseContext, 0.5f))
                    .setDividerColor(ContextCompat.getColor(baseContext, R.color.color_divider))
                    .build()
        } else
            defaultDecoration
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because recyclerViewId is looked up inside it and must
        // exist there.
        setContentView(layoutId)
        adapter = ListItemAdapter(items)
        findViewById<RecyclerView>( recyclerViewId).run {
            addItemDecoration(createDefaultItemDecoration())
            layoutManager = WrapContentLinearLayoutManager(baseContext)
            // The qualified this is needed because a bare adapter inside run refers to the
            // RecyclerView's own adapter property.
            adapter = this@BaseCustomListActivity.adapter
        }

    }
    inner class ListItemAdapter(private val items: List<T>) : RecyclerView.Adapter<ListItemAdapter.ListTabViewHolder>(){
        inner class ListTabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(coin: T) = this@BaseCustomListActivity.bindItem(this.itemView,coin)
        }

        override fun onBindViewHolder(holder: ListTabViewHolder, position: Int) {
            // Guards against a position beyond the list, which would otherwise throw.
            if (position < items.size)
                holder.bind(this.items[position])
        }
        override fun getItemCount() = items.size

        /**
         * Every position becomes its own view type, so a holder is only reused at that same
         * position. onCreateViewHolder ignores the type and always inflates itemLayoutId.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListTabViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false)
            return ListTabViewHolder(view)
        }

        /**
         * The click listener is reinstalled on every attach. The position check skips clicks whose
         * holder position falls outside the list, such as -1 after the row was removed.
         */
        override fun onViewAttachedToWindow(holder: ListTabViewHolder) {
            super.onViewAttachedToWindow(holder)
            holder.itemView.onSingleClick{

                BaseCustomListActivity.getItemClickListener(this@BaseCustomListActivity)?.let { listener->
                    if (holder.adapterPosition in 0 until items.size)
                        listener.onItemClick(holder.adapterPosition, holder.itemView, items[holder.adapterPosition])
                }

            }
        }
    }
}
