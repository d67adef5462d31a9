/*
 * Wraps a RecyclerView in a frame with a small circular progress indicator at the bottom, and
 * fires a load-more callback when the user scrolls down to the last item. A scroll listener checks
 * the layout manager. When the final position is visible during a downward scroll, it sets
 * loadState to STATE_LOADING, shows the indicator and calls the listener. The StateCallback
 * methods report the result: onStart hides the indicator and allows loading again, while onStop
 * records that no more data exists and shows a snackbar.
 */
package com.albera.core.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.albera.core.R
import com.albera.core.widget.listener.StateCallback

class LoadMoreRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), StateCallback {

    private var onLoadMoreListener: (() -> Unit)? = null

    /**
     * Built from this frame's own attrs and defStyle, so the same XML attributes apply to both the
     * frame and the inner list; recyclerView returns this same instance.
     */
    val mDelegate: RecyclerView = RecyclerView(context, attrs, defStyle)
    val recyclerView: RecyclerView get() = mDelegate
    private val loadingBar: ProgressBar
    /**
     * Holds one of the STATE_ constants below, and starts at STATE_WAIT_LOAD.
     */
    private var loadState = STATE_WAIT_LOAD

    fun setOnLoadMoreListener(listener: (() -> Unit)?) {
        onLoadMoreListener = listener
    }

    private fun createLoadingDrawable(): Drawable {
        val oval = OvalShape()
        // This 100-by-100 circle is scaled by ShapeDrawable to the bar's 80-pixel bounds.
        oval.resize(100f, 100f)
        val shapeDrawable = ShapeDrawable()
        shapeDrawable.shape = oval
        shapeDrawable.paint.color = Color.LTGRAY
        return shapeDrawable
    }

    private fun showSnackbar(message: String) {
        // The snackbar is anchored on the inner list, and its action has no click listener.
        val snackbar = Snackbar.make(mDelegate, message, Snackbar.LENGTH_SHORT)
            .setAction("Action", null)

        val sbView = snackbar.view
        sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_background)) // Changing the background color

        val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_primary)) // Changing the text color

        snackbar.show()

    }

    override fun onStart() {
        loadingBar.visibility = GONE
        loadState = STATE_WAIT_LOAD
        mDelegate.setScrollY(10)
    }

    override fun onStop() {
        // STATE_NO_MORE makes the scroll listener ignore reaching the end until onStart resets the
        // state.
        loadState = STATE_NO_MORE
        loadingBar.visibility = GONE
        showSnackbar(context.getString(R.string.no_more_data))
    }

    companion object {
        /**
         * Any value outside these four falls through the when in the scroll listener and is
         * treated like STATE_WAIT_LOAD.
         */
        const val STATE_WAIT_LOAD = 211
        const val STATE_LOADING = 210
        const val STATE_NO_MORE = 212
        const val STATE_NO_DATA = 213
    }

    init {
        addView(mDelegate)
        // Passes the small inverse progress bar style as the default style attribute, together
        // with the frame's attrs.
        loadingBar = ProgressBar(context, attrs, android.R.attr.progressBarStyleSmallInverse)
        loadingBar.background = createLoadingDrawable()
        loadingBar.setPadding(10, 10, 10, 10)

        // 80 by 80 pixels, centered horizontally on the bottom edge and lifted 60 pixels by the
        // margin below.
        val lp = LayoutParams(80, 80, Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
        lp.bottomMargin = 60
        addView(loadingBar, lp)
        loadingBar.visibility = GONE
        mDelegate.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager
                var lastVisibleItem = 0
                if (manager != null) {
                    // Any other layout manager leaves lastVisibleItem at 0, which can only match
                    // the end check when the list has one item.
                    if (manager is LinearLayoutManager) {
                        lastVisibleItem = manager.findLastVisibleItemPosition()
                    } else if (manager is GridLayoutManager) {
                        lastVisibleItem = manager.findLastVisibleItemPosition()
                    }
                    // Fires only when a single callback scrolls down more than 10 pixels while the
                    // last adapter position is visible. With 20 items, position 19 must be
                    // visible.
                    if (dy > 10 && lastVisibleItem == manager.itemCount - 1) {
                        // STATE_WAIT_LOAD and STATE_NO_DATA go on to load; STATE_LOADING and
                        // STATE_NO_MORE return, so a load already running or finished is not
                        // requested again.
                        when (loadState) {
                            STATE_WAIT_LOAD -> {}
                            STATE_NO_DATA -> loadState = STATE_LOADING
                            STATE_LOADING -> return
                            STATE_NO_MORE -> return
                        }
                        // Set before the listener runs, so scroll events that arrive while a load
                        // is in progress hit the STATE_LOADING return.
                        loadState = STATE_LOADING
                        loadingBar.visibility = VISIBLE
                        onLoadMoreListener?.invoke()
                    }
                }
            }
        })
    }
}
