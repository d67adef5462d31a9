/*
 * Bridges method calls from a web page to native actions: logging in, checking camera and
 * microphone permission, opening a link outside the app and returning session details. Calls that
 * can be answered at once reply through their callback immediately. Login and permission requests
 * instead store the callback and reply later. A login reply arrives through the login-success
 * channel observed in init, while a permission reply goes out only when sendResult is called.
 * Every user-info reply is assembled by buildUserInfo, which also embeds the string from
 * getUserAgent.
 */
package com.albera.core.ui.common.web

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.albera.core.BaseApplication
import com.albera.core.event.LiveDataBus
import com.albera.core.util.RequestHeaders
import com.albera.core.util.UserSessionManager
import common.library.JsBridge
import common.library.JsCallbackSender
import org.json.JSONObject

class WebBridgeHandler(private val activity: WebInfoActivity) : JsBridge() {

    /**
     * Set only when toLogin finds no session, and cleared once the stored callback is answered, so
     * login-success events that this bridge did not start are ignored.
     */
    private var waitingForLogin = false
    /**
     * Holds one pending login caller; a second toLogin before success overwrites it, so only the
     * latest caller gets the reply.
     */
    private var loginCallback: JsCallbackSender? = null
    /**
     * Never cleared here, so every sendResult call goes to the last callback stored by
     * privacyState.
     */
    private var permissionCallback: JsCallbackSender? = null

    init {
        // Observed with the activity as lifecycle owner. A true value while waiting sends user
        // info exactly once and then resets both login fields.
        LiveDataBus.peekInstance().getTypedChannel("event_key_login_success", Boolean::class)
            .observe(activity) { loginSuccess ->
                if (loginSuccess && waitingForLogin) {
                    loginCallback?.sendCallback(buildUserInfo())
                    waitingForLogin = false
                    loginCallback = null
                }
            }
    }

    override fun handleCall(method: String?, params: JSONObject?, callback: JsCallbackSender?) {

        when (method) {
            "toLogin" -> {
                // A session already exists, so the reply goes out without opening the login
                // screen.
                if (UserSessionManager.isLoggedIn()) {
                    callback?.sendCallback(buildUserInfo())
                } else {
                    waitingForLogin = true
                    loginCallback = callback
                    // If uiCommon is null no screen opens, yet the bridge stays waiting with the
                    // callback stored.
                    BaseApplication.getApplication().uiCommon?.handleUrl(activity, "alsavo://toLogin")
                }
            }

            "privacyState" -> {
                val context = BaseApplication.getApplication()
                // Both permissions are checked against the application context, not the activity.
                val cameraGranted = ContextCompat.checkSelfPermission(
                    context, android.Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
                val audioGranted = ContextCompat.checkSelfPermission(
                    context, android.Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED

                // Only the all-granted case replies here, with state true; otherwise this method
                // sends no reply at all.
                if (cameraGranted && audioGranted) {
                    val result = JSONObject().apply {
                        put("state", true)
                    }
                    callback?.sendCallback(result)
                } else {
                    permissionCallback = callback
                    // Request code 11 is passed to the activity, and the stored callback is
                    // answered only through sendResult.
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.RECORD_AUDIO
                        ),
                        11
                    )
                }
            }

            "browser" -> {
                // A null params yields a null link and nothing happens; org.json getString throws
                // if params lacks "link".
                val link = params?.getString("link")
                if (link != null) {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(link)
                    }
                    activity.startActivity(Intent.createChooser(intent, "Select Browser"))
                }
            }

            "getUserSession" -> {
                // Replies whether or not a user is logged in; the "success" field tells the page
                // which case applies.
                callback?.sendCallback(buildUserInfo())
            }
        }

    }

    fun sendResult(result: JSONObject) {
        permissionCallback?.sendCallback(result)
    }

    private fun buildUserInfo(): JSONObject {
        val info = JSONObject()
        // For "success", a whitespace-only secondaryUrl counts as not logged in, while isLoggedIn,
        // which only checks for empty, would accept it.
        info.put("success", !UserSessionManager.getUser()?.secondaryUrl.isNullOrBlank())
        val user = UserSessionManager.getUser()
        // Session fields are added only when a user exists; deviceID, userAgent, client and
        // version are always added.
        if (user != null) {
            info.put("accessToken", user.secondaryUrl)
            info.put("accessSalt", user.primaryUrl)
            info.put("loginName", user.label)
        }
        // The device id is read from the shared request headers under the X-BM-DEVICE key.
        info.put("deviceID", RequestHeaders.getHeaders()["X-BM-DEVICE"])
        info.put("userAgent", getUserAgent())
        info.put("client", "Android")
        val app = BaseApplication.getApplication()
        info.put("version", app.packageManager.getPackageInfo(app.packageName, 0).versionName)
        return info
    }

    /**
     * Joins the version name, version code, Android release, device header and model; e.g. version
     * 2.1, build 40, Android 13 yields "…/2.1 (…; build:40; Android 13; …)".
     */
    fun getUserAgent(): String {
        val app = BaseApplication.getApplication()
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        val androidVersion = Build.VERSION.RELEASE
        val deviceId = RequestHeaders.getHeaders()["X-BM-DEVICE"]
        val model = Build.MODEL
        val versionCode = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        return "ExampleX/$version (com.examplex.app; build:$versionCode; Android $androidVersion; device:$deviceId; deviceName: $model)"
    }
}
