/*
 * Shows a password-change success screen. Its close button finishes the activity and then reports
 * the tap to analytics.
 */
package com.albera.bitmarket.biz.account.security.password

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.R.id
import com.albera.core.ui.BaseActivity

class StatusSucActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_success)
        findViewById<TextView>(id.success_close).setOnClickListener { view -> onCloseClick(view) }
    }

    @SensorsDataInstrumented
    private fun onCloseClick(view: View) {
        finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
