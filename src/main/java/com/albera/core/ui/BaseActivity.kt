/*
 * Base activity that makes every screen use the app's own locale and a fixed font scale of 1,
 * locks the screen to portrait when asked, and colours the status and navigation bars to match the
 * app's night mode. attachBaseContext, getResources and onConfigurationChanged each apply the
 * locale read from BaseApplication's localeConfig, so resources, the base context and later
 * configuration changes all agree. onCreate runs the orientation lock and window styling before
 * super.onCreate. Subclasses that want rotation must therefore clear portraitOnly before that
 * point. setupToolbar gives a subclass's Toolbar a back arrow that calls onBackPressed.
 */
package com.albera.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.albera.core.BaseApplication
import com.albera.core.R
import com.albera.core.util.LocaleUtil
import com.albera.core.widget.IconDrawable

/**
 * 包含toolbar的vFragmentActivity
 */
open class BaseActivity : AppCompatActivity() {

   /**
    * Read only once, in onCreate. A subclass must set it to false in its initializer, or before
    * calling super.onCreate, for the lock to be skipped.
    */
   protected var portraitOnly = true

    /**
     * Does nothing below API 23. Any mode other than MODE_NIGHT_YES, including follow-system, gets
     * the light-bar styling.
     */
    private fun applyWindowStyle(mode:Int) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            this.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // In night mode no light-bar flags are set, so the status bar icons stay light against
            // the background colour.
            if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
                this.window.statusBarColor = ContextCompat.getColor(this, R.color.color_background)
                this.window.navigationBarColor = ContextCompat.getColor(this, R.color.color_background)
                this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE

            } else {
                this.window.statusBarColor = ContextCompat.getColor(this, R.color.color_background)
                this.window.navigationBarColor = ContextCompat.getColor(this, R.color.color_background)

                // The light navigation bar flag only exists from API 26, so before that only the
                // status bar icons are darkened.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                }

            }
            // This is the first child of the content frame. It can be null before setContentView
            // has run, and the let skips that case.
            val mContainerView = ((this.window.findViewById(android.R.id.content) as ViewGroup)).getChildAt(0)
            mContainerView?.let {
                it.fitsSystemWindows = false
                ViewCompat.requestApplyInsets(it)
            }
        }
    }

    /**
     * Wraps the incoming context with the locale from the app config, so every resource lookup
     * through this activity resolves in that locale.
     */
    override fun attachBaseContext(newBase: Context?) {
        newBase?.let{
            val locale = BaseApplication.getInstance().localeConfig.locale
            super.attachBaseContext(LocaleUtil.wrapContextWithLocale(newBase, locale))
        }

    }
    companion object {
        @JvmStatic
        private fun onBackClick(that:BaseActivity,v:View) {
            that.onBackPressed()
        }
    }
    /**
     * Builds a 26dp arrow icon tinted with color_primary and installs the toolbar as the support
     * action bar.
     */
    protected fun setupToolbar(toolbar: Toolbar){
        val backIcon = IconDrawable(this, getString(R.string.app_icon_arrow_left)).setIconColorRes(R.color.color_primary).setIconSizeDp(26f)
        this@BaseActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this@BaseActivity.supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.navigationIcon = backIcon
        this@BaseActivity.setSupportActionBar(toolbar)
        // Registered after setSupportActionBar, so this is the listener that stays in effect. Its
        // click goes through onBackClick to onBackPressed.
        toolbar.setNavigationOnClickListener { onBackClick(this, it) }
    }

    /**
     * For example, a system font scale of 1.3 is copied into a new Configuration with fontScale
     * reset to 1. Resources are then taken from a configuration context, so sp text ignores the
     * user's font size setting. The app locale is set on whichever configuration is returned, on
     * every call.
     */
    override fun getResources(): Resources {
        var resources = super.getResources()
        if (resources.getConfiguration().fontScale != 1f) {
            val configuration = Configuration()
            configuration.setTo(resources.getConfiguration())
            configuration.fontScale = 1f //此处修改系着字体的大小倍率
            val newContext = createConfigurationContext(configuration)
            resources = newContext.resources
        }
        resources.getConfiguration().setLocale(BaseApplication.getInstance().localeConfig.locale)
        return resources
    }


    /**
     * The locale is replaced before super runs, so handlers further down the chain see the app
     * locale instead of the system one.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        newConfig.setLocale(BaseApplication.getInstance().localeConfig.locale)
        super.onConfigurationChanged(newConfig)
    }

    /**
     * The orientation and window flags are set before super.onCreate, so they are already in place
     * when the window and content are created.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        if (portraitOnly) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        applyWindowStyle(BaseApplication.getInstance().mode)
        super.onCreate(savedInstanceState)

    }
}
