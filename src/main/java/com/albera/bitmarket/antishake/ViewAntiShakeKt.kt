package com.albera.bitmarket.antishake

import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * Ignores clicks that arrive within interval ms of the last accepted click. The timestamp is kept
 * as a tag keyed by the view's own id.
 */
@SensorsDataInstrumented
fun View.setAntiShakeClickListener(interval: Int = 1000, block: (view: View) -> Unit) = apply {
    setOnClickListener {
        val now = System.currentTimeMillis()
        // When no tag is set yet, last is 0, so the first click always passes. Only accepted
        // clicks restart the window.
        val last = getTag(id) as? Long ?: 0L
        val delta = now - last
        if (delta > interval) {
            setTag(id, System.currentTimeMillis())
            block(it)
        } else {
            "[${this.javaClass.simpleName}]防抖，此次点击已过滤，此按钮防抖时间为${interval}ms"
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }
}
