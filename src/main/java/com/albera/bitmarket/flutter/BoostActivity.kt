/*
 * Hosts Flutter Boost pages in a native activity that follows the app's stored locale and theme
 * mode rather than the system's. The locale is applied in three places: it is wrapped into the
 * base context at attach, set again on every Resources fetch, and forced into each incoming
 * configuration change, so all three read the same mLocalConfig source. A theme mode of 2 picks
 * the fixed dark colour for the splash, the window background and the system bars, and any other
 * value uses the color_background resource. Orientation is requested before super.onCreate, and
 * bar styling runs after it, once the window exists.
 */
package com.albera.bitmarket.flutter

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.alsavo.bitmarket.R
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import com.albera.core.BaseApplication
import com.albera.core.util.LocaleUtil
import io.flutter.embedding.android.DrawableSplashScreen
import io.flutter.embedding.android.SplashScreen
import io.flutter.embedding.engine.FlutterEngine

class BoostActivity : FlutterBoostActivity() {
    /**
     * Always true as written, so onCreate always locks to portrait; if it were false, no
     * orientation would be requested here.
     */
    private var portraitOnly = true

    /**
     * Swaps the incoming context for one carrying the application's stored locale, so resources
     * resolve in the app language from the first lookup. super is called only when newBase is
     * non-null.
     */
    override fun attachBaseContext(newBase: Context?) {
        newBase?.let {
            val newConfig = BaseApplication.getApplication().mLocalConfig
            val newLocale = newConfig.locale
            val overrideContext = LocaleUtil.wrapContextWithLocale(it, newLocale)
            super.attachBaseContext(overrideContext)
        }
    }

    /**
     * Pins fontScale to 1 so the system font size setting doesn't resize text. For example, at a
     * system scale of 1.3 a copy of the configuration with scale 1 builds a fresh Resources, while
     * at exactly 1 the original Resources is reused.
     */
    override fun getResources(): Resources {
        var resources = super.getResources()
        val configuration = resources.configuration
        if (configuration.fontScale != 1F) {
            val config = Configuration()
            config.setTo(configuration)
            config.fontScale = 1F
            resources = createConfigurationContext(config).resources
        }
        // Sets the app locale in place on whichever Resources is returned, on every call.
        resources.configuration.setLocale(BaseApplication.getApplication().mLocalConfig.locale)
        return resources
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Sets the app locale on the new configuration before super handles it, so a system
        // language change doesn't switch this page's language.
        newConfig.setLocale(BaseApplication.getApplication().mLocalConfig.locale)
        super.onConfigurationChanged(newConfig)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
    }

    override fun provideSplashScreen(): SplashScreen {
        // The splash uses the same colour choice as the window background in onCreate, so both are
        // driven by the same mode value.
        val colorDrawable = ColorDrawable()
        // mode 2 is the dark theme
        if (BaseApplication.getApplication().mode == 2) {
            colorDrawable.color = Color.parseColor("#141620")
        } else {
            colorDrawable.color = ContextCompat.getColor(this, R.color.color_background)
        }
        return DrawableSplashScreen(colorDrawable)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate so the orientation is already set when the Flutter view
        // is created.
        if (portraitOnly) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        super.onCreate(savedInstanceState)
        if (BaseApplication.getApplication().mode == 2) {
            this.window.decorView.setBackgroundColor(Color.parseColor("#141620"))
        } else {
            this.window.decorView.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_background
                )
            )
        }

        applyStatusBarStyle(BaseApplication.getApplication().mode)


    }

    /**
     * Everything here is skipped below API 23, where the window keeps its default bars; the light
     * status bar flag only exists from API 23.
     */
    private fun applyStatusBarStyle(mode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Translucent status has to be cleared and bar-background drawing enabled, or
            // statusBarColor and navigationBarColor have no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (mode == 2) {
                window.statusBarColor = Color.parseColor("#141620")
                window.navigationBarColor = Color.parseColor("#141620")
                // Setting only LAYOUT_STABLE replaces any light-bar flags, so the bar icons stay
                // light against the dark bars.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            } else {
                window.statusBarColor = ContextCompat.getColor(this, R.color.color_background)
                window.navigationBarColor = ContextCompat.getColor(this, R.color.color_background)
                // The light navigation bar flag exists from API 26 (O), so API 23 to 25 gets a
                // light status bar only.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                }
            }
            // Turns off fitsSystemWindows on the first child of the content view and requests
            // insets again, so its layout reflects the new bar settings; an empty content view is
            // skipped.
            val content = this.window.findViewById<ViewGroup>(android.R.id.content)
            val rootView = content.getChildAt(0)
            if (rootView != null) {
                rootView.fitsSystemWindows = false
                ViewCompat.requestApplyInsets(rootView)
            }
        }
    }
}
