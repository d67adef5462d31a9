/*
 * Screens the signed-in user and the device's current network location against server-supplied
 * lists of blocked country codes, and shows a blocking notice when one matches. startCheck runs
 * three requests in order on a background thread: blocked codes for network location, blocked
 * codes for account country, then the current location. The first two lists are cached in
 * LocalStore, and the cache is the only link to isCountryForbidden. That method reads the cached
 * country list on the caller's thread, so it finds nothing to block until an earlier startCheck
 * has stored one.
 */
package com.albera.bitmarket.biz.account.security

import android.app.Activity
import android.view.Gravity
import android.view.KeyEvent
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.account.data.model.UserIp
import com.albera.core.config.ApiEndpoints
import com.albera.core.config.http.OkHttpClientFactory
import com.albera.core.util.CommonDialog
import com.albera.core.util.DisplayUtil
import com.albera.core.util.IoExecutor
import com.albera.core.util.JsonUtil
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager
import com.albera.core.util.language.LanguageHelper
import okhttp3.Request
import org.json.JSONObject

/**
 * The activity is used for strings, language detection and dialog hosting, and its lifecycle
 * decides whether a notice is shown at all.
 */
class ForbiddenCheck(private val activity: Activity) {

    /**
     * Returns true only when the user's tag appears in the cached country list, after posting the
     * notice. A missing user, missing tag or empty cache all give false.
     */
    fun isCountryForbidden(): Boolean {
        val user1 = UserSessionManager.getUser()
        if (user1 != null) {
            val spacing = user1.spacing
            // Users whose spacing is 10 or 11 are exempted before any list is read.
            if (spacing == 10 || spacing == 11) {
                return false
            }
        }

        val user = UserSessionManager.getUser()
        if (user != null) {
            val tag = user.tag
            tag?.let { locale ->
                val countries = getForbiddenCountries()
                if (countries.contains(locale)) {
                    // The whole list is passed, not just the matching code, so the notice names
                    // every blocked country.
                    showForbiddenNotice(ACTION_FORBIDDEN_COUNTRY, *countries.toTypedArray<String>())
                    return true
                }
            }
        }
        return false
    }


    /**
     * Calls to this run sequentially on IoExecutor; any resulting dialog is pushed back to the UI
     * thread by showNotifyDialog.
     */
    fun startCheck() {
        IoExecutor.getInstance().execute(Runnable {
            fetchForbiddenLists()
        })
    }

    private fun fetchForbiddenLists() {
        // 1) 受限 IP 列表
        val forbiddenIps = getForbiddenIps()
        val respIps = OkHttpClientFactory.getInstance().createClient()
            .newCall(Request.Builder().url(forbiddenIpCountryUrl).build()).execute()
        val bodyIps = respIps.body
        if (bodyIps != null) {
            var ips = bodyIps.string()
            if (ips != null && ips.isNotEmpty()) {
                val dataIps = JSONObject(ips).optJSONObject("data")
                if (dataIps != null) {
                    val countryList = dataIps.optJSONArray("countryList")
                    if (countryList != null) {
                        // Only the array's JSON text is stored, which is the shape getForbiddenIps
                        // hands to JsonUtil.parseList.
                        ips = countryList.toString()
                        LocalStore.getInstance().putConfig("key_forbidden_ips", ips)
                        // Clearing before adding replaces the old codes rather than merging, so
                        // codes removed on the server stop matching.
                        forbiddenIps.clear()
                        forbiddenIps.addAll(JsonUtil.parseList(ips))
                    }
                }
            }
        }

        // 2) 受限国家列表
        val respCountries = OkHttpClientFactory.getInstance().createClient()
            .newCall(Request.Builder().url(forbiddenCountryUrl).build()).execute()
        val bodyCountries = respCountries.body
        if (bodyCountries != null) {
            var countriesJson = bodyCountries.string()
            if (countriesJson != null && countriesJson.isNotEmpty()) {
                val dataCountries = JSONObject(countriesJson).optJSONObject("data")
                if (dataCountries != null) {
                    val list = dataCountries.optJSONArray("countryList")
                    if (list != null) {
                        countriesJson = list.toString()
                        // This list is only cached here; it takes effect on the next
                        // isCountryForbidden call.
                        LocalStore.getInstance()
                            .putConfig("key_forbidden_countries", countriesJson)
                    }
                }
            }
        }

        // 3) 当前 IP 是否在受限列表
        val respIp = OkHttpClientFactory.getInstance().createClient()
            .newCall(Request.Builder().url(currentIpUrl).build()).execute()
        val bodyIp = respIp.body
        if (bodyIp != null) {
            val jsonIp = bodyIp.string()
            if (jsonIp != null) {
                try {
                    // Any failure to read "data" or map it to UserIp ends the check silently, with
                    // no notice.
                    val data = JSONObject(jsonIp).getString("data")
                    val userIp = JsonUtil.fromJson(data, UserIp::class.java)
                    if (forbiddenIps.contains(userIp.countryCode)) {
                        showForbiddenNotice(ACTION_FORBIDDEN_IP, userIp.countryCode)
                    }
                } catch (ignore: Exception) {
                    // ignore
                }
            }
        }
    }

    /**
     * Returns an empty list when nothing has been cached yet.
     */
    private fun getForbiddenIps(): ArrayList<String> {
        val ips = ArrayList<String>()
        val raw = LocalStore.getInstance().getConfig("key_forbidden_ips")
        if (!raw.isNullOrEmpty()) {
            ips.addAll(JsonUtil.parseList(raw))
        }
        return ips
    }

    /**
     * Returns an empty list when nothing has been cached yet, which makes isCountryForbidden
     * return false.
     */
    private fun getForbiddenCountries(): ArrayList<String> {
        val countries = ArrayList<String>()
        val raw = LocalStore.getInstance().getConfig("key_forbidden_countries")
        if (!raw.isNullOrEmpty()) {
            countries.addAll(JsonUtil.parseList(raw))
        }
        return countries
    }

    private fun showForbiddenNotice(action: Int, vararg countryCodes: String) {
        // Checked first so no dialog is attached to an activity that is going away.
        if (activity.isDestroyed || activity.isFinishing) return
        try {
            val sb = StringBuilder()
            // The asset's first line is parsed as one JSON object keyed by country code.
            val json = JSONObject(DisplayUtil.readAssetFirstLine("countries.json"))
            for (c in countryCodes) {
                // Names are separated by ", ", so two codes give "NameA, NameB".
                if (sb.isNotEmpty()) sb.append(", ")
                sb.append(getCountryName(json, c))
            }
            val countries = sb.toString()
            showNotifyDialog(action, countries)
        } catch (_: Exception) {
            // ignore
        }
    }

    private fun getCountryName(json: JSONObject, countryCode: String): String {
        // getJSONObject throws for a code missing from the asset; showForbiddenNotice catches that
        // and shows nothing.
        val countryObj = json.getJSONObject(countryCode)
        if (LanguageHelper.isChinese(activity)) {
            return countryObj.get("cn").toString()
        } else if (countryObj.has("desc1")) {
            return countryObj.get("desc1").toString()
        }
        return countryObj.get("desc").toString()
    }

    private fun showNotifyDialog(action: Int, countries: String) {
        // A location block gets a confirm button that closes the screen, while an account-country
        // block gets a back button that only dismisses.
        val confirmText = if (action == ACTION_FORBIDDEN_IP) {
            activity.getString(R.string.confirm)
        } else {
            activity.getString(R.string.back)
        }
        // Callers may be on the IoExecutor thread, so dialog creation is posted to the UI thread.
        activity.runOnUiThread {
            showDialogInternal(countries, confirmText, action)
        }
    }

    private fun showDialogInternal(countries: String, confirmText: String, action: Int) {
        val dialog = CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM)
        dialog.message = activity.getString(R.string.account_forbidden_tips, countries)
        dialog.gravity = Gravity.START
        dialog.positiveText = confirmText
        // Only a location block finishes the activity, so the user cannot stay on the screen.
        dialog.positiveListener = { dialogInterface ->
            dialogInterface.dismiss()
            if (action == ACTION_FORBIDDEN_IP) {
                activity.finish()
            }
        }
        dialog.cancelable = false
        // 拦截返回键
        dialog.keyListener = { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        dialog.create(activity).show()
    }

    /**
     * The two action values are arbitrary distinct tags that select button text and close
     * behaviour.
     */
    companion object {
        private const val ACTION_FORBIDDEN_IP = 241
        private const val ACTION_FORBIDDEN_COUNTRY = 242

        private val currentIpUrl = ApiEndpoints.apiUrl + "/user-center/current-ip"
        private val forbiddenIpCountryUrl = ApiEndpoints.apiUrl + "/user-center/settings/forbidden/ip/country"
        private val forbiddenCountryUrl = ApiEndpoints.apiUrl + "/user-center/settings/forbidden/country"
    }
}
