/*
 * Caches the current user in memory, loading it from LocalStore on first access; a null load is
 * retried on each later call.
 */
package com.albera.core.util

import android.content.Context
import com.albera.core.BaseApplication
import com.albera.core.model.DialogConfig

object UserSessionManager {

    /**
     * Replaced by setUser without writing to LocalStore.
     */
    private var cachedUser: DialogConfig? = null

    fun getUser(): DialogConfig? {
        if (cachedUser != null) return cachedUser
        cachedUser = LocalStore.getInstance().loadUser()
        return cachedUser
    }

    /**
     * Exposes the getter to Java as currentUser(), so it does not clash with the JVM name of
     * getUser().
     */
    @get:JvmName("currentUser")
    val user: DialogConfig? get() = getUser()

    fun setUser(user: DialogConfig?) {
        cachedUser = user
    }

    fun isLoggedIn(): Boolean {
        val user = getUser()
        // Logged in means the cached user exists and its secondaryUrl is non-empty.
        return !user?.secondaryUrl.isNullOrEmpty()
    }

    /**
     * 需要登录的操作：检查登录状态，未登录则跳转登录页。
     * @return true 已登录可继续，false 未登录已跳转登录
     */
    fun requireLogin(context: Context): Boolean {
        if (isLoggedIn()) {
            return true
        }
        // Opens the login screen through uiCommon; when that is null nothing opens, but false is
        // still returned.
        BaseApplication.getApplication().uiCommon?.handleUrl(context, "alsavo://toLogin")
        return false
    }
}
