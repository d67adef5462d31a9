/*
 * Settings screen that shows the current language description, the currency rate setting and the
 * app version. Its rows open the language or currency picker or the about screen, and each tap
 * sends an analytics menu event. onCreate reads a key_per_change extra into permissionChanged.
 * When that flag is true, Back opens MainActivity with key_open_verification set to false and
 * finishes this screen. Otherwise Back behaves normally.
 */
package com.albera.bitmarket.biz.account.preference

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.albera.bitmarket.biz.MainActivity
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.account.preference.config.PreferenceSelectActivity
import com.albera.core.BaseApplication
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseActivity
import com.albera.core.widget.FontIconDrawableTextView

class SettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set only from the launching intent in onCreate. It stays false when the extra is absent.
     */
    private var permissionChanged = false
    private fun getVersionName(context: Context): String {
        var versionName = ""
        try {
            val pm = context.packageManager
            val packageInfo = pm.getPackageInfo(context.packageName, 0)
            // Gives "V" plus the installed versionName, or "" when the package lookup fails.
            versionName = String.format("V%s", packageInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return versionName
    }

    override fun onBackPressed() {
        // With the flag set, the normal back stack is bypassed: MainActivity is started explicitly
        // and this activity finishes.
        if (permissionChanged) {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("key_open_verification", false)
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.setting_language_item -> {
                // Language and currency open the same PreferenceSelectActivity. The integer passed
                // (177 here, 178 for currency) is the only thing that tells the two rows apart.
                PreferenceSelectActivity.start(this, 177)
                SensorsTracker.PageTracker.trackMenuClick("设置", "语言")
            }
            R.id.setting_currency_item -> {
                SensorsTracker.PageTracker.trackMenuClick("设置", "货币")
                PreferenceSelectActivity.start(this, 178)
            }
            R.id.setting_about_item -> {
                SensorsTracker.PageTracker.trackMenuClick("设置", "关于")
                startActivity(Intent(this, AboutActivity::class.java))
            }
        }
        // The click is tracked for every view, whether or not its id matched a row.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_setting)
        val toolbar: Toolbar = findViewById(R.id.setting_toolbar)
        setupToolbar(toolbar)
        // These labels are read once in onCreate. A change made in the picker shows here only
        // after onCreate runs again.
        val localeConfig = BaseApplication.getInstance().localeConfig   //当前语言设置
        val lang: FontIconDrawableTextView = findViewById(R.id.setting_language)
        lang.text = localeConfig.desc   // 语言描述
        val currency: FontIconDrawableTextView = findViewById(R.id.setting_currency)
        currency.text = MyApplication.getInstance().config.rate  //货币币种
        val about: FontIconDrawableTextView = findViewById(R.id.setting_about)
        about.text = getVersionName(this)
        findViewById<FrameLayout>(R.id.setting_language_item).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.setting_currency_item).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.setting_about_item).setOnClickListener(this)

        // Read last, after the views are wired up, and consulted only in onBackPressed.
        permissionChanged = intent.getBooleanExtra("key_per_change", false)
    }
}
