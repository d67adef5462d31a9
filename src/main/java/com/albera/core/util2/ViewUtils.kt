/*
 * Shortcuts for visibility, plus click listeners that drop repeated taps. Each debounced listener
 * stores the last accepted click time as a tag keyed by the view's own id. It runs the callback
 * only when more than the window has passed, and reports every click, filtered or not, to the
 * Sensors Data tracker.
 */
package com.albera.core.util2

import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

fun View.gone() {
    this.visibility = View.GONE
}

fun View.visible() {
    this.visibility = View.VISIBLE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

fun View.isVisible(): Boolean {
    return this.visibility == View.VISIBLE
}

fun View.setAntiShakeListener(listener: View.OnClickListener) {
    setOnClickListener {
        var view = it
        // Example: with a stored tag of 4200 and a click at 5000, 800 ms is not over 1000, so the
        // click is dropped. With no tag yet the time is compared against 0, so the first click
        // passes.
        if (System.currentTimeMillis() - (getTag(id) as? Long ?: 0L) > 1000) {
            setTag(id, System.currentTimeMillis())
            listener.onClick(it)
        } else {
            val message = "[${this@setAntiShakeListener.javaClass.simpleName}]防抖，此次点击已过滤，此按钮防抖时间为500ms"
        }
        // Runs after the if, so filtered clicks are tracked too.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}

/**
 * The window is in milliseconds and defaults to 1000; the view is returned for chaining.
 */
fun View.setAntiShakeClickListener(duration: Int = 1000, listener: (View)->Unit): View{
    this.setOnClickListener {
        var view = it
        if (System.currentTimeMillis() - (getTag(id) as? Long ?: 0L) > duration) {
            setTag(id, System.currentTimeMillis())
            listener.invoke(it)
        } else {
            val message = "[${this@setAntiShakeClickListener.javaClass.simpleName}]防抖，此次点击已过滤，此按钮防抖时间为${duration}ms"
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
    return this
}
