/*
 * Answers calls from a web page in WebInfoActivity, dispatching on the method name. Login and
 * permission requests can finish later, so their callbacks are kept in fields. The login callback
 * completes when the login-success event arrives, and the permission callback completes through
 * deliverResult. The session JSON built here, which includes the user agent and app version, is
 * what getUserSession and toLogin return.
 */
package com.albera.core.ui.common.web

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.albera.core.BaseApplication
import com.albera.core.event.EventCenter
import com.albera.core.util.AccountStore
import com.albera.core.util.RequestHeaders
import jsbridge.core.JsBridgeBase
import jsbridge.core.JsCallback
import org.json.JSONObject

class BaseBridge(private val activity: WebInfoActivity) : JsBridgeBase() {
    /**
     * Set only when permissions are missing; deliverResult completes it, and it is not cleared
     * afterwards.
     */
    private var privacyCallback: JsCallback? = null
    private var loginCallback: JsCallback? = null
    // 标记用户是否在此网页触发过登录，避免其他页面登录成功后在此处响应
    private var loginRequested = false

    init {
        // Observed with the activity as owner. All three checks must hold, and the flag and
        // callback are both cleared after one reply, so a second event sends nothing.
        EventCenter.instance.channel("event_key_login_success", Boolean::class).observe(activity, Observer {
            if (it && loginRequested && loginCallback != null) {
                loginRequested = false
                loginCallback!!.complete(buildUserSession())
                loginCallback = null
            }
        })
    }

    private fun buildUserSession(): JSONObject {
        val userSession = JSONObject()
        // success depends only on the token: a loginInfo with a blank accessToken gives success
        // false but still adds its token, salt and login name.
        val success = !AccountStore.loginInfo?.accessToken.isNullOrBlank()
        userSession.put("success", success)
        val loginResult = AccountStore.loginInfo
        if (loginResult != null) {
            userSession.put("accessToken", loginResult.accessToken)
            userSession.put("accessSalt", loginResult.accessSalt)
            userSession.put("loginName", loginResult.loginName)
        }
        userSession.put("deviceID", RequestHeaders.getHeaders()["X-BM-DEVICE"])
        userSession.put("userAgent", getUserAgent())
        userSession.put("client", "Android")
        val app = BaseApplication.getApplication()
        userSession.put(
            "version", app.packageManager.getPackageInfo(app.packageName, 0).versionCode)
        return userSession
    }

    override fun onCall(method: String?, params: JSONObject?, callback: JsCallback?) {
        // Unknown method names are ignored, and their callback is never completed.
        when (method) {
            "toLogin" -> {
                // When the user is already logged in, the session is returned at once; otherwise
                // the callback waits for the login-success event.
                if (!AccountStore.isLoggedIn()) {
                    loginRequested = true
                    loginCallback = callback
                    BaseApplication.getApplication().router?.route(activity, "coinvale://toLogin")
                }
                else{
                    callback?.complete(buildUserSession())
                }
            }
            "getUserSession" -> {
                callback?.complete(buildUserSession())
            }
            "privacyState" -> {
                val app = BaseApplication.getApplication()
                // A reply with state true is sent here only when both camera and microphone are
                // granted; otherwise the reply waits for deliverResult after the request with code
                // 11.
                if (ContextCompat.checkSelfPermission(app, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(app, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    val privacyStateRes = JSONObject()
                    privacyStateRes.put("state", true)
                    callback?.complete(privacyStateRes)
                }
                else{
                    privacyCallback = callback
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), 11)
                }
            }
            "browser" -> {
                val link = params?.getString("link")
                if(link != null){
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(link)
                    // An activity context is used here, so no new-task flag is needed, unlike in
                    // the push service.
                    activity.startActivity(Intent.createChooser(intent, "Select Browser"))
                }
            }
        }
    }

    fun getUserAgent(): String {
        val app = BaseApplication.getApplication()
        val versionName = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        val osType = android.os.Build.VERSION.RELEASE
        val deviceId = RequestHeaders.getHeaders()["X-BM-DEVICE"]
        val deviceName = android.os.Build.MODEL
        // Example: version name 2.1.0, build 210, Android 13 and model X give the app prefix
        // followed by /2.1.0 (package; build:210; Android 13; device:<id>; deviceName: X).
        val userAgent =
            "Coinvale/" + versionName + " (" + "com.coinvale.exchange; build:" + app.packageManager.getPackageInfo(app.packageName, 0).versionCode + "; Android " + osType + "; device:" + deviceId + "; deviceName: " + deviceName + ")"
        return userAgent
    }

    /**
     * Completes the stored permission callback with whatever result the caller builds, and does
     * nothing if no callback is stored.
     */
    fun deliverResult(result: JSONObject) {
        privacyCallback?.complete(result)
    }
}
