/*
 * Lets the user sort a market list by one of four header columns. The view inflates
 * market_sort_view and listens for clicks on the four headers. Each click sends a sort type and a
 * direction to the registered OnSortListener and then restyles the headers. The single ascending
 * flag and selectedView are shared by all headers: they record which header is active and which
 * direction the next click reports.
 */
package com.albera.bitmarket.biz.market.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.alsavo.bitmarket.R
import com.albera.bitmarket.R as ModuleR
import com.albera.core.widget.FontIconDrawableTextView

class MarketSortView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var ascending = false // 是否升序

    private var selectedView: FontIconDrawableTextView? = null

    private var callback: OnSortListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.market_sort_view, this, true)
        findViewById<FontIconDrawableTextView>(ModuleR.id.sort_market).setOnClickListener(this)
        findViewById<FontIconDrawableTextView>(ModuleR.id.sort_volume).setOnClickListener(this)
        findViewById<FontIconDrawableTextView>(ModuleR.id.sort_price).setOnClickListener(this)
        findViewById<FontIconDrawableTextView>(ModuleR.id.sort_change).setOnClickListener(this)
    }

    /**
     * Colors the header and draws an arrow for the direction that was just reported, then flips
     * the flag. Clicking the same header repeatedly therefore sends false, true, false, and so on.
     */
    private fun updateSortIndicator(textView: FontIconDrawableTextView) {
        textView.setTextColor(context.resources.getColor(R.color.color_primary))
        if (ascending) {
            textView.setCompoundIcons(0, 0, R.string.app_icon_arrow_up, 0)
        } else {
            textView.setCompoundIcons(0, 0, R.string.app_icon_arrow_down, 0)
        }
        ascending = !ascending
    }

    /**
     * The listener sees the flag before it is flipped. When a different header is clicked, the old
     * header is reset after the flip, which forces the flag back to false. The next click then
     * reports false, whatever arrow the new header shows.
     */
    private fun onSortSelected(clickView: FontIconDrawableTextView, type:Int) {
        callback?.onSort(type, ascending)
        updateSortIndicator(clickView)
        if (selectedView != clickView) {
            selectedView?.let { resetSortIndicator(it) }
        }
        selectedView = clickView
    }

    private fun resetSortIndicator(textView: FontIconDrawableTextView) {
        textView.setTextColor(context.resources.getColor(R.color.color_secondary))
        textView.setCompoundIcons(0, 0, 0, 0)
        ascending = false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Each header maps to a fixed sort type number, which is passed unchanged to the
            // listener.
            R.id.sort_market -> onSortSelected(findViewById(ModuleR.id.sort_market), 177)
            R.id.sort_volume -> onSortSelected(findViewById(ModuleR.id.sort_volume), 178)
            R.id.sort_price -> onSortSelected(findViewById(ModuleR.id.sort_price), 179)
            R.id.sort_change -> onSortSelected(findViewById(ModuleR.id.sort_change), 180)
        }
    }

    /**
     * Only one listener is kept, and a later call replaces it. With no listener set, clicks still
     * restyle the headers.
     */
    fun setCallback(callback: OnSortListener) {
        this.callback = callback
    }

    interface OnSortListener {
        fun onSort(type: Int, ascending: Boolean)
    }

    companion object
}
