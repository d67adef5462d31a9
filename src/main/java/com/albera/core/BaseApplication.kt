/*
 * Serves as the app's base Application class: onCreate stores the running instance in a static so
 * any code can reach it through getApplication or getInstance. Then, only in the main process, it
 * loads the locale configuration, applies it, and calls the overridable initConfig and initModules
 * hooks in that order. initServices, when called, clears stored user flags and installs a fresh
 * DialogConfig as the session user.
 */
package com.albera.core

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.albera.core.model.DialogConfig
import com.albera.core.ui.common.UrlHandler
import com.albera.core.util.LocalStore
import com.albera.core.util.LocaleUtil
import com.albera.core.util.ProcessUtils
import com.albera.core.util.UserSessionManager
import com.albera.core.util.language.LanguageHelper
import com.albera.core.util.language.LocaleConfig

open class BaseApplication : MultiDexApplication() {

    var mode: Int = 1

    companion object {
        /**
         * Set as the first step of onCreate; calling either getter before then throws, since the
         * lateinit property is still uninitialized.
         */
        private lateinit var instance: BaseApplication

        @JvmStatic
        fun getApplication(): BaseApplication {
            return instance
        }

        @JvmStatic
        fun getInstance(): BaseApplication = instance
    }
    
    var uiCommon: UrlHandler? = null
    
    /**
     * Assigned only when onCreate runs in the main process, so reading it or mLocalConfig from any
     * other process throws.
     */
    lateinit var localeConfig: LocaleConfig

    val mLocalConfig: LocaleConfig get() = localeConfig

    override fun onCreate() {
        super.onCreate()
        // Assigned before the process check so that secondary processes can also reach the
        // instance.
        instance = this

        // 仅在主进程中执行初始化操作
        if (ProcessUtils.isMainProcess(this)) {
            // 初始化语言配置
            localeConfig = LanguageHelper.getLocaleConfig(this)
            // The locale is applied before the hooks run, so subclass initialization already sees
            // the configured language.
            LocaleUtil.wrapContextWithLocale(this, localeConfig.locale)
            // 初始化
            initConfig()
            // 初始化模块
            initModules()
        }
    }

    override fun onTerminate() {
        super.onTerminate()
    }

    /**
     * 初始化配置
     * 子类可以重写此方法进行初始化
     */
    open fun initConfig() {

    }

    /**
     * 初始化服务
     * 可重写以添加自定义服务初始化
     */
    open fun initServices() {
        // 清除用户标志
        LocalStore.getInstance().resetUserFlags()

        // 初始化用户信息
        UserSessionManager.setUser(DialogConfig())
    }

    /**
     * 初始化模块
     * 子类可以重写此方法进行初始化
     */
    open fun initModules() {

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }



}
