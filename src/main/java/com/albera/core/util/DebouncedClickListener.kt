/*
 * Forwards a click to the delegate only when at least intervalMillis have passed since the last
 * forwarded click, and reports every click, forwarded or not, to the analytics tracker.
 */
package com.albera.core.util

import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class DebouncedClickListener(
    private val delegate: View.OnClickListener,
    private val intervalMillis: Int = 1000
) : View.OnClickListener {
    private var lastClickTime: Long = 0

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // lastClickTime starts at 0, so the first click always passes.
        if (System.currentTimeMillis() - lastClickTime >= intervalMillis) {
            delegate.onClick(v)
            lastClickTime = System.currentTimeMillis()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
