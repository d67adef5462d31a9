package com.albera.bitmarket.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager measured to the height of the child at its current item
 */
class WrapContentViewPager : ViewPager {

    /**
     * We need to keep track of the width Measure spec imposed on this view so we can use
     * it during a forced child remeasure
     */
    private var widthSpec: Int = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /*
     * Force the child at the current position to remeasure itself
     */
    fun updateHeight() {
        // Exceptions are dropped, so a failed update leaves the pager height unchanged.
        try {
            var height = 0
            if (childCount > currentItem) { // To be sure the current view is inflated
                val v = getChildAt(currentItem) // Get view of current pager
                // widthSpec is 0 before the first onMeasure, which is an UNSPECIFIED width of 0.
                v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                height = v.measuredHeight // Get height expanded by 'View.MeasureSpec.UNSPECIFIED' measure spec
            }

            val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY) // Compute new height measure spec with new height value
            val lp = layoutParams
            lp.height = height
            // Assigning layoutParams requests a new layout, which runs onMeasure again.
            layoutParams = lp // Affect new height to this viewpager
        } catch (e: Exception) {
        }

    }

    /**
     * The width is kept for updateHeight. The child at index currentItem is taken as the visible
     * page.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        widthSpec = widthMeasureSpec

        var height = 0
        if (childCount > currentItem) { // To be sure the current view is inflated
            val v = getChildAt(currentItem) // Get view of current pager
            v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)) // Set width measure spec of current pager to widthMeasureSpec
            height = v.measuredHeight // Get height expanded by 'View.MeasureSpec.UNSPECIFIED' measure spec
        }

        // The UNSPECIFIED child measure gives the page's natural height, and EXACTLY forces the
        // pager to it. With no such child the height is 0.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY) // Compute new height measure spec with new height value

        super.onMeasure(widthMeasureSpec, heightSpec) // Transmit our widthMeasureSpec and computed heightMeasureSpec to parent
    }
}
