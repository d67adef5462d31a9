package com.albera.bitmarket.antishake

import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * Ignores clicks that arrive within interval ms of the last accepted click. The timestamp is kept
 * by the listener itself.
 */
@SensorsDataInstrumented
fun View.setAntiShakeClickListener(interval: Int = 1000, block: (view: View) -> Unit) = apply {
    var lastClick = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        // Before any accepted click, last is 0, so the first click always passes. Only accepted
        // clicks restart the window.
        val last = lastClick
        val delta = now - last
        if (delta > interval) {
            lastClick = System.currentTimeMillis()
            block(it)
        } else {
            "[${this.javaClass.simpleName}]防抖，此次点击已过滤，此按钮防抖时间为${interval}ms"
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }
}
