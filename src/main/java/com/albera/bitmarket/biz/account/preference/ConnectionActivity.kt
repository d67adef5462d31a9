/*
 * Contact screen with four rows that open the official Facebook page, the Twitter and Telegram
 * apps through their URI schemes, or an email composer. onCreate registers this activity as the
 * listener for every row, and onClick dispatches by view id to openUri or sendEmail. Both start an
 * implicit intent and turn a failure into the app-not-installed Toast. The Facebook target is
 * chosen by whether that app is installed and how high its versionCode is.
 */
package com.albera.bitmarket.biz.account.preference

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.core.ui.BaseActivity

class ConnectionActivity : BaseActivity(), View.OnClickListener {
    private val mPageName = "SamplePage" // 官方 Facebook url 后缀
    private val mPageUrl = "https://www.facebook.com/" + mPageName!! // 官方 Facebook 地址
    /**
     * Picks a deep link by package lookup. An installed app at or above the versionCode threshold
     * gets the facewebmodal form, which wraps mPageUrl. An older app gets the page-name form. If
     * the package is missing, NameNotFoundException falls back to the plain web address, which a
     * browser can open.
     */
    private fun getFacebookUrl(context: Context): String {
        val packageManager = context.packageManager
        var url: String
        try {
            val packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0)
            val versionCode = packageInfo.versionCode
            url = if (versionCode >= 3002850) {
                // newer versions of fb app
                "fb://facewebmodal/f?href=$mPageUrl"
            } else {
                // older versions of fb app
                "fb://page/$mPageName"
            }
        } catch (e: PackageManager.NameNotFoundException) {
            url = mPageUrl // normal web url
        }
        return url
    }

    private fun openUri(uri: String) {
        // startActivity throws when no installed app handles the scheme, and the catch turns that
        // into the app-not-installed Toast instead of a crash.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(uri)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, R.string.app_not_install, Toast.LENGTH_SHORT).show()
        }
    }

    private fun sendEmail() {
        try {
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email. A
            // device with none ends in the same Toast as openUri.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:support@samplecorp.example")
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, R.string.app_not_install, Toast.LENGTH_SHORT).show()
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // v is nullable, so id is null for a null view, and no branch matches.
        val id = v?.id
        if (id == R.id.facebook_connect) {
            openUri(getFacebookUrl(this))
        } else if (id == R.id.twitter_connect) {
            openUri("twitter://user?screen_name=SamplePage")
        } else if (id == R.id.telegram_connect) {
            openUri("tg://resolve?domain=SamplePage")
        } else if (id == R.id.email_connect) {
            sendEmail()
        }
        // Tracking runs after the routing for every view, including ids that match no row.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_connect)
        val toolbar: Toolbar = findViewById(R.id.connection_toolbar)
        setupToolbar(toolbar)
        // All four rows share this activity as their listener, so any new row needs its id added
        // to onClick as well.
        findViewById<FrameLayout>(R.id.facebook_connect).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.twitter_connect).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.telegram_connect).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.email_connect).setOnClickListener(this)
    }
}
