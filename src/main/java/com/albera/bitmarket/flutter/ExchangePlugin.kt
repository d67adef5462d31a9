/*
 * Bridges a Flutter page to native code over one method channel. handleCall dispatches login,
 * user-info updates, key-value storage and HTTP requests, and sendInitParams pushes theme,
 * language, headers, fiat rate and user fields to Dart through an init call. The activity is held
 * between attach and detach and is used only to open login. HTTP requests are rebuilt against
 * ApiEndpoints.apiUrl and sent asynchronously through OkHttpClientFactory's client, and
 * RequestCallback posts each reply back through FlutterBoost's current activity. Stored values
 * live in LocalStore's secure config under a flutter_ key prefix.
 */
package com.albera.bitmarket.flutter

import android.app.Activity
import android.net.Uri
import com.google.gson.Gson
import com.idlefish.flutterboost.FlutterBoost
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.market.data.Provider
import com.albera.core.BaseApplication
import com.albera.core.config.ApiEndpoints
import com.albera.core.config.http.OkHttpClientFactory
import com.albera.core.util.JsonUtil
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.json.JSONObject

class ExchangePlugin(messenger: BinaryMessenger) : MethodChannel(messenger, "com.alsavo.exchange.page") {
    /**
     * Set by attach and cleared by detach; while it is null, login still replies success without
     * opening anything.
     */
    private var activity: Activity? = null

    fun attach(activity: Activity) {
        this.activity = activity
    }

    fun detach() {
        this.activity = null
    }

    fun handleCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "login" -> {
                //登录
                activity?.let {
                    // Login goes through the app's URL handler with a scheme link, and success is
                    // sent right away rather than when login completes.
                    BaseApplication.getApplication().uiCommon?.handleUrl(it, "alsavo://toLogin")
                }
                result.success(null)
            }
            "updateUserInfo" -> {//更新用户信息
                updateUserInfo(call, result)
            }
            "saveDBTempData" -> {//保存缓存数据
                saveTempData(call, result)
            }
            "getDBTempData" -> {//获取缓存数据
                getTempData(call, result)
            }
            "request" -> {//发起请求
                request(call, result)
            }
            else -> {

            }
        }
    }

    /**
     * Adapts OkHttp's background-thread callback to a channel Result, which Flutter expects to be
     * answered on the main thread; this is why each reply hops through runOnUiThread on the
     * current activity.
     */
    class RequestCallback(private val result: MethodChannel.Result) : Callback {

        private fun reportFailure(result: MethodChannel.Result, e: IOException) {
            result.error("-1", "request fail", e)
        }

        private fun reportEmpty(result: MethodChannel.Result) {
            result.error("-1", "request fail", "response is empty")
        }

        private fun reportSuccess(result: MethodChannel.Result, responseBody: ByteArray) {
            result.success(responseBody)
        }

        override fun onFailure(call: Call, e: IOException) {
            FlutterBoost.instance().currentActivity()?.runOnUiThread {
                reportFailure(result, e)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // The whole body is read into bytes on the OkHttp thread. A non-empty body reaches
            // Dart as a byte array, and an empty one becomes error code -1 with the message
            // response is empty.
            response.body?.bytes()?.let {
                if (it.isEmpty()) {
                    FlutterBoost.instance().currentActivity()?.runOnUiThread {
                        reportEmpty(result)
                    }
                    return
                }

                FlutterBoost.instance().currentActivity()?.runOnUiThread {
                    reportSuccess(result, it)
                }
            }

        }

    }

    private fun updateUserInfo(call: MethodCall, result: MethodChannel.Result) {
        val user = UserSessionManager.user
        if (user == null) {
            result.error("-1", "native userinfo is null can not update", Exception("native userinfo is null"))
            return
        }

        // Each argument is applied only when present. For example, a call carrying just level 2
        // sets spacing to 2 and leaves style, rows and autoHide unchanged. The mapping is open to
        // style, level to spacing, kycStatus to rows, and isAllowedOpen to autoHide.
        call.argument<Int>("open")?.let {
            int ->
            user.style = int
        }

        call.argument<Int>("level")?.let {
            int ->
            user.spacing = int
        }

        call.argument<Int>("kycStatus")?.let {
            int ->
            user.rows = int
        }

        call.argument<Boolean>("isAllowedOpen")?.let {
            allowed ->
            user.autoHide = allowed
        }

        UserSessionManager.setUser(user)

        // The reply is the whole updated user serialized by Gson.
        result.success(Gson().toJson(user))
    }

    private fun saveTempData(call: MethodCall, result: MethodChannel.Result) {
        try {
            val key = call.argument<String>("key")
            val json = call.argument<String>("json")
            if (key == null) {
                result.error("-1", "illegal key : $key", null)
                return
            }

            // Keys are lowercased and prefixed, so key Foo is stored under flutter_foo, and
            // getTempData applies the same mapping to find it again. A null json is stored as an
            // empty string.
            LocalStore.getInstance().putSecureConfig("flutter_${key.lowercase()}", json
                    ?: "")
            result.success("1")
        } catch (e: Exception) {
            result.error("-1", "some thing append error", e)
        }

    }

    private fun getTempData(call: MethodCall, result: MethodChannel.Result) {
        try {
            val key = call.argument<String>("key")
            if (key == null) {
                result.error("-1", "illegal key : $key", null)
                return
            }

            // Whatever getSecureConfig returns for the mapped key is passed straight to Dart,
            // including null.
            val data = LocalStore.getInstance().getSecureConfig("flutter_${key.lowercase()}")

            result.success(data)
        } catch (e: Exception) {
            result.error("-1", "some thing append error", e)
        }
    }

    private fun request(call: MethodCall, result: MethodChannel.Result) {
        // url and method must be present as strings, and get, post, delete and upload also need
        // params as a map, because these casts throw otherwise. Only the path of url is kept: its
        // host and query are dropped. For example, a path of /v1/list becomes apiUrl followed by
        // /v1/list.
        val map = call.arguments<Map<*, *>>()
        val url = map["url"] as String
        val uri = Uri.parse(url)

        val charUrl = ApiEndpoints.apiUrl
        val realUrl = "${charUrl}${uri.path}"
        val requestBuilder = Request.Builder()
        // The method is matched case-insensitively. Every param value is turned into text with
        // toString, so a number 5 is sent as 5 and a null as null.
        when ((map["method"] as String).lowercase()) {
            "get" -> {
                val params = map["params"] as Map<*, *>
                val httpBuilder = realUrl.toHttpUrl().newBuilder()
                params.keys.forEach {
                    val key = it as String
                    val value = params[key].toString()
                    // addEncodedQueryParameter treats key and value as already encoded, so no
                    // percent-escaping is added here.
                    httpBuilder.addEncodedQueryParameter(key, value)
                }
                requestBuilder.url(httpBuilder.build())
            }
            "post" -> {
                val builder = FormBody.Builder()
                val params = map["params"] as Map<*, *>
                params.keys.forEach {
                    val key = it as String
                    val value = params[key].toString()
                    builder.add(key, value)
                }
                requestBuilder.url(realUrl).post(builder.build())
            }
            "delete" -> {
                val builder = FormBody.Builder()
                val params = map["params"] as Map<*, *>
                params.keys.forEach {
                    val key = it as String
                    val value = params[key].toString()
                    builder.add(key, value)
                }
                requestBuilder.url(realUrl).delete(builder.build())
            }
            "upload" -> {
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                val params = map["params"] as Map<*, *>
                params.keys.forEach {
                    val key = it as String
                    val value = params[key].toString()
                    builder.addFormDataPart(key, value)
                }
                val filePath = map["filePath"].toString()
                // The file always goes under the field name file, with the filename photo.jpg and
                // type image/jpeg, whatever filePath points to.
                builder.addFormDataPart("file", "photo.jpg",
                        File(filePath).asRequestBody("image/jpeg".toMediaType()))
                requestBuilder.url(realUrl).post(builder.build())
            }
        }

        // An optional PWD entry becomes the X-BM-PWD header, whatever the method.
        if (map.containsKey("PWD")) {
            val pwd = map["PWD"] as String
            requestBuilder.addHeader("X-BM-PWD", pwd)
        }

        // enqueue returns at once, and the channel result is answered later by RequestCallback.
        OkHttpClientFactory.getInstance().createClient().newCall(requestBuilder.build()).enqueue(RequestCallback(result))
    }


    /**
     * Everything is sent to Dart as one JSON string through the init method.
     */
    fun sendInitParams() {

        // Only dayNightMode 1 counts as light; every other value is reported as dark.
        val type = MyApplication.getInstance().config.dayNightMode
        val isLightTheme = (type == 1)
        val appLang = BaseApplication.getApplication().mLocalConfig.localKey
        val json = JSONObject()
        json.put("theme", if (isLightTheme) "light" else "dark")

        // A localKey of zh_cn, in any letter case, gives cn; every other key gives en.
        json.put("language", if (appLang.lowercase(Locale.getDefault()) == "zh_cn") "cn" else "en")
        json.put("headers", JsonUtil.toJsonObject(OkHttpClientFactory.getInstance().getHeaders()))
        json.put("isAdapter", true)
        json.put("baseUrl", ApiEndpoints.apiUrl)
        json.put("rate", getRate())
        json.put("fiatSign", getFiatSign())
        json.put("bottom", 0)

        // User fields are added only when logged in with a non-null user. accessKey takes
        // secondaryUrl, secretKey takes primaryUrl, and open is true only for style 1.
        if (UserSessionManager.isLoggedIn()) {
            UserSessionManager.user?.let {
                json.put("accessKey", it.secondaryUrl)
                json.put("secretKey", it.primaryUrl)
                json.put("open", it.style == 1)
                json.put("support", it.autoHide)
                json.put("userLevel", it.spacing)
            }


        }


        this.invokeMethod("init", json.toString())
    }

    /**
     * Returns USD when the BTC/USDT mapping is missing, when its c is --, or when its sign is
     * null.
     */
    private fun getFiatSign(): String {
        val mapping = Provider.instance.findMappingByName("BTC/USDT")

        if (mapping == null) {
            return "USD"
        }

        if (mapping.c == "--") {
            return "USD"
        }



        return mapping.sign ?: "USD"
    }

    /**
     * Gives the BTC/USDT mapping's rate divided by c as a string, falling back to 1 when the
     * mapping is missing or c is --.
     */
    private fun getRate(): String {
        val mapping = Provider.instance.findMappingByName("BTC/USDT")

        if (mapping == null) {
            return "1"
        }

        if (mapping.c == "--") {
            return "1"
        }

        // divide truncates directly to 2 decimals, whatever the rate's scale. For example,
        // 6.5 / 2 gives 3.25. A zero c throws
        // ArithmeticException.
        return BigDecimal(mapping.rate).divide(BigDecimal(mapping.c), 2, RoundingMode.DOWN).toString()
    }
}
