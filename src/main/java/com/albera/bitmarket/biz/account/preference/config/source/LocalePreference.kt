/*
 * Keeps a pending locale choice, seeded from the application's localeConfig, with options taken
 * from LocalePool. When apply finds a change, it clears error messages and queues server requests
 * on IoExecutor. It then stores the locale in the application, saves it through LanguageHelper and
 * clears ErrorMessageCatalog. The title is always shown in the pending locale.
 */
package com.albera.bitmarket.biz.account.preference.config.source

import android.content.Context
import android.content.res.Configuration

import com.alsavo.bitmarket.R
import com.albera.bitmarket.common.ErrorMessageCatalog
import com.albera.core.BaseApplication
import com.albera.core.config.ApiEndpoints
import com.albera.core.config.http.ErrorHandler
import com.albera.core.config.http.OkHttpClientFactory
import com.albera.core.util.IoExecutor
import com.albera.core.util.UserSessionManager
import com.albera.core.util.language.LanguageHelper
import com.albera.core.util.language.LocaleConfig
import com.albera.core.util.language.LocalePool

import java.util.Locale

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class LocalePreference : PreferenceSource<LocaleConfig> {
    private var currentLocale: LocaleConfig? = null

    /**
     * Lazily seeds the pending value, so the getters work before reset.
     */
    private fun selectedLocale(): LocaleConfig {
        if (currentLocale == null) {
            currentLocale = BaseApplication.getInstance().localeConfig
        }
        return currentLocale!!
    }

    /**
     * Both calls use the blocking execute, so this runs only inside the IoExecutor task. Each
     * response is closed right away without being read.
     */
    private fun sendLocaleToServer(localKey: String) {
        val appLocaleKey = "{\"local\":\"$localKey\"}"
        var url = "${ApiEndpoints.apiUrl}/user-center/user/ext/lang?local=$localKey"
        var request = Request.Builder().url(url)
                .post(appLocaleKey.toRequestBody())
                .build()
        OkHttpClientFactory.getInstance().createClient().newCall(request).execute().close()

        // The sync path depends on whether UserSessionManager reports a logged-in session.
        val reg = if (UserSessionManager.isLoggedIn()) {
            "${ApiEndpoints.apiUrl}/notification/firebase/sync/logged?firebaseToken=${ApiEndpoints.pendingUrl}" // <- firebases tokken
        } else {
            "${ApiEndpoints.apiUrl}/notification/firebase/sync/unlogged?firebaseToken=${ApiEndpoints.pendingUrl}" // <- firebases tokken
        }
        val token: String = "{\"clientId\":\"${ApiEndpoints.pendingUrl}\"}" // <- firebases tokken
        val request1 = Request.Builder().url(reg)
                .post(token.toRequestBody())
                .build()
        OkHttpClientFactory.getInstance().createClient().newCall(request1).execute().close()
    }

    override fun reset() {
        currentLocale = BaseApplication.getInstance().localeConfig
    }

    override fun getTitle(context: Context): String {
        // Copies the current configuration with the pending language and country set. Resolving
        // the string through that context shows the "language" label in the chosen language before
        // it is applied.
        val configuration = Configuration(context.resources.configuration).apply { setLocale(Locale(selectedLocale().language, selectedLocale().country)) }
        return context.createConfigurationContext(configuration).resources.getString(R.string.language)
    }

    override fun apply(context: Context): Boolean {
        // The comparison uses LocaleConfig's equals against the stored config.
        if (BaseApplication.getInstance().localeConfig != currentLocale) {
            try {
                // With a null localKey, no requests are queued, but the local change below still
                // happens.
                currentLocale?.localKey?.let { localKey ->
                    ErrorHandler.getInstance().clearErrorMessages()
                    IoExecutor.getInstance().execute {
                        sendLocaleToServer(localKey)
                    }
                }

            } catch (e: Exception) {
            }

            // This runs right after the task is queued, so the local change does not wait for the
            // server requests.
            BaseApplication.getInstance().localeConfig = selectedLocale()
            LanguageHelper.saveLocale(selectedLocale().locale)
            ErrorMessageCatalog.clearMessages()
            return true
        }
        return false
    }

    override fun getOptions(): List<LocaleConfig> {
        return LocalePool.getCoverLocales()
    }

    override fun getSelected(): LocaleConfig {
        return selectedLocale()
    }

    override fun select(context: Context, selected: LocaleConfig) {
        currentLocale = selected
    }
}
