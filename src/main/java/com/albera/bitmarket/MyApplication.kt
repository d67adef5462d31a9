package com.albera.bitmarket

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import com.albera.bitmarket.biz.Router
import com.albera.bitmarket.config.SysConfig
import com.albera.bitmarket.flutter.FlutterProjectPlugin
import com.albera.core.BaseApplication
import com.albera.core.config.ApiEndpoints
import com.albera.core.util.LocalStore
import com.idlefish.flutterboost.FlutterBoost
import io.flutter.embedding.engine.FlutterEngineCache

class MyApplication : BaseApplication() {

    companion object {
        @JvmStatic
        fun getInstance(): MyApplication = BaseApplication.getApplication() as MyApplication
    }

    /**
     * The activities alive now, oldest first.
     */
    val activities: MutableList<Activity> = ArrayList()

    lateinit var config: SysConfig
        private set

    /**
     * The locale key the server expects, such as "en_US" or "zh_CN".
     */
    val local: String get() = localeConfig.localKey

    var isLockEnabled = false

    var isLocked = false

    override fun initConfig() {
        // The servers this build talks to can be set at start, without a code change.
        System.getProperty("bitmarket.apiUrl")?.let { ApiEndpoints.apiUrl = it }
        System.getProperty("bitmarket.wsUrl")?.let { ApiEndpoints.wsUrl = it }

        config = SysConfig.load(localeConfig.currency)
        mode = config.dayNightMode
        AppCompatDelegate.setDefaultNightMode(mode)
        uiCommon = Router()
        isLockEnabled = LocalStore.getInstance().getSecureConfig("key_is_fp_open") == "true"

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })

        // The Flutter pages share FlutterBoost's engine, which carries the app's channel; OTC shows it by its cached id.
        FlutterBoost.instance().setup(this, null) { engine ->
            FlutterProjectPlugin.registerWith(engine)
            FlutterEngineCache.getInstance().put("futures_engine_id", engine)
        }
    }
}
