/*
 * Shows the about screen, with a toolbar, the installed version name prefixed with "V", and a
 * button that starts an update check.
 */
package com.albera.bitmarket.biz.account.preference

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.core.ui.BaseActivity

class AboutActivity : BaseActivity() {
    /**
     * Returns "" when the package lookup throws NameNotFoundException, so the label is left blank
     * and onCreate goes on.
     */
    private fun getVersionName(context: Context): String {
        var versionName = ""
        try {
            val pm = context.packageManager
            val packageInfo = pm.getPackageInfo(context.packageName, 0)
            versionName = "V" + packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return versionName
    }

    @SensorsDataInstrumented
    fun onClick(view: View) {
        if (view.id == R.id.about_check_update) {
            // Passing false lets UpdateChecker show the latest-version Toast when the server
            // reports nothing newer.
            UpdateChecker(this).check(false)
        }
        // Reports every click to the analytics SDK, not only clicks on the update button.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_about)
        val toolbar: Toolbar = findViewById(R.id.about_title)
        setupToolbar(toolbar)
        val versionName: TextView = findViewById(R.id.about_version)
        versionName.text = getVersionName(this)
    }
}
