/*
 * Shows a web page in a WebView, taking the title and URL from intent extras, and links the page
 * to native code. Callers start it through the companion helpers. onCreate reads the extras, then
 * initWebView sets up the WebView, adds session cookies and loads the page. An injected script
 * lets page code call native methods by name; native results, such as permission answers, go back
 * through mBridge. WebClient routes some URLs to native handling, and ChromeClient drives the
 * progress bar, the toolbar title and image picking.
 */
package com.albera.core.ui.common.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.albera.core.BaseApplication
import com.albera.core.R
import com.albera.core.ext.ViewUtils
import com.albera.core.ui.BaseActivity
import com.albera.core.util.RequestHeaders
import com.albera.core.util.UserSessionManager
import common.library.ProgressUrlClient
import common.library.WebViewBinder
import org.json.JSONObject

class WebInfoActivity : BaseActivity() {

    companion object {

        /**
         * Intent extra key for the toolbar title; onReceivedTitle later replaces that title with
         * the page's own.
         */
        const val TITLE = "key_title"

        /**
         * Intent extra key for the page URL; onCreate requires it to be present.
         */
        const val LINK = "key_link"

        /**
         * Starts the screen from any Context.
         */
        fun start(context: Context, title: String, url: String) {
            Intent(context, WebInfoActivity::class.java).apply {
                putExtra(TITLE, title)
                putExtra(LINK, url)
                // A context that is not an Activity has no task to join, so Android requires a new
                // task to start an activity from it.
                if (context !is Activity) {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }.apply {
                context.startActivity(this)
            }
        }

        /**
         * Starts from a fragment using the fragment's host activity as the intent context.
         */
        fun startFromFragment(fragment: Fragment, title: String, url: String) {
            val intent = Intent(fragment.activity, WebInfoActivity::class.java)
            intent.putExtra(TITLE, title)
            intent.putExtra(LINK, url)
            fragment.startActivity(intent)
        }

        /**
         * A result comes back to requestCode only when WebClient handles the face-auth URL, with
         * the parsed code in the "CODE" extra.
         */
        fun startForResult(context: Activity, title: String, url: String, requestCode: Int) {
            Intent(context, WebInfoActivity::class.java).apply {
                putExtra(TITLE, title)
                putExtra(LINK, url)
            }.apply {
                context.startActivityForResult(this, requestCode)
            }
        }

        /**
         * Same as start but without the new-task flag, so it needs an Activity.
         */
        fun launch(context: Activity, title: String, url: String) {
            val intent = Intent(context, WebInfoActivity::class.java)
            intent.putExtra(TITLE, title)
                .putExtra(LINK, url)
            context.startActivity(intent)
        }

        /**
         * Shared by every instance because it lives in the companion. When it is set before
         * initWebView runs, the cover view is shown. It receives each progress change and is
         * cleared in onDestroy.
         */
        var progressListener: ((WebView, Int) -> Unit)? = null
    }

    /**
     * Filled from the LINK extra in onCreate before initWebView loads it.
     */
    private var url = ""
    /**
     * Created in initWebView before the user agent is built, because that string starts with the
     * bridge's user agent.
     */
    private lateinit var mBridge: WebBridgeHandler

    /**
     * Used both as the page's JavaScript object name and as the name given to ProgressUrlClient,
     * so the two must match.
     */
    private val bridgeName = "jsBridge"

    /**
     * Defines the page object that turns named calls into calls on Android_jsBridge. Null params
     * become {"params": null}. A call with a callback sends the current queue length as its index
     * and stores the callback there, so the first two callback calls get 0 and 1. A call without a
     * callback sends -1. callback(res, position) runs the stored function with res as JSON text.
     */
    private val bridgeScript: String = "javascript:var ${bridgeName}" + " = " +
            "{" +
            "queue:[]," +
            "invoke:function(method,params,callback){" +
            "if(params == null){" +
            "params = {\"params\" : null};" +
            "}" +
            "if(callback != null){" +
            "Android_${bridgeName}.invoke(method,JSON.stringify(params),this.queue.length);" +
            "this.queue[this.queue.length] = callback;} else {" +
            "Android_${bridgeName}.invoke(method,JSON.stringify(params),-1);}" +
            "}," +
            "callback:function(res,position){" +
            "this.queue[position].call(this,JSON.stringify(res));" +
            "}," +
            "toLogin:function(callback){" +
            "this.invoke(\"toLogin\",null,callback)" +
            "}," +
            "getUserSession:function(callback){" +
            "this.invoke(\"getUserSession\",null,callback)" +
            "}," +
            "browser:function(params){" +
            "this.invoke(\"browser\",params,null)" +
            "}," +
            "privacyState:function(params,callback){" +
            "this.invoke(\"privacyState\",params,callback)" +
            "}" +
            "};"

    /**
     * The page's pending file-chooser callback, kept until onActivityResult answers request code
     * 255.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // Pulling down reloads the page; onProgressChanged stops the spinner when the page reaches
        // 100.
        findViewById<SwipeRefreshLayout>(R.id.web_refresh).setOnRefreshListener { reloadWebView() }
        mBridge = WebBridgeHandler(this)
        val progressBar = findViewById<ProgressBar>(R.id.web_progress)
        // Tints the progress bar with the primary colour.
        progressBar.progressDrawable
            .setColorFilter(ContextCompat.getColor(this, R.color.color_primary), PorterDuff.Mode.SRC_IN)

        findViewById<WebView>(R.id.web_container).apply {
            setBackgroundResource(R.color.color_background)
            val settings = this.settings
            settings.apply {
                // The mixed content setting exists only from API 21.
                if (Build.VERSION.SDK_INT >= 21) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
                defaultTextEncodingName = "UTF-8"
                //缩放操作
                loadWithOverviewMode = true//缩放至屏幕大小
                useWideViewPort = true//将图片调整到适合webView的大小
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                setDomStorageEnabled(true)
                loadsImagesAutomatically = true  //支持自动加载图片
                mediaPlaybackRequiresUserGesture = true
                //关闭webView中缩放按钮
                setDisplayZoomControls(false)
                // Puts the bridge's user agent in front of the WebView's default one rather than
                // replacing it.
                userAgentString = mBridge.getUserAgent() + this.userAgentString
            }
            WebHelper.getInstance().init(this, applicationContext)

            webViewClient = WebClient()
            // Binds ChromeClient, which injects the bridge script under bridgeName, together with
            // mBridge to this WebView.
            WebViewBinder(this, ChromeClient(), mBridge).bind()

            // Cookies are set before loadUrl so that the first request already carries them.
            syncCookies(this@WebInfoActivity.url)

            loadUrl(this@WebInfoActivity.url)
            // Reports the load to the analytics helper as well.
            SensorsDataAutoTrackHelper.loadUrl2(this, this@WebInfoActivity.url)
            // Shows the cover only when someone listens for progress; ChromeClient hides it 5
            // seconds after the page reaches 100.
            progressListener?.let {
                this@WebInfoActivity.findViewById<FrameLayout>(R.id.web_cover).apply {
                    ViewUtils.show(this)
                }
            }
        }
    }

    /**
     * Sets session cookies for the URL's host, but only for site hosts and only when a user is
     * signed in.
     */
    private fun syncCookies(url: String) {
        val uri = Uri.parse(url)
        // A URL with no host, or a host outside the site, returns before any cookie is set.
        uri.host?.let { host ->

            if (!isSiteHost(host)) {
                return
            }
        } ?: return

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Needs iconUrl, secondaryUrl and primaryUrl to be non-null; they are sent as the
        // userName, accessToken and accessSalt cookies.
        UserSessionManager.getUser()?.let { user ->
            val userName = user.iconUrl!!
            val accessToken = user.secondaryUrl
            val accessSalt = user.primaryUrl
            cookieManager.setCookie(uri.host, "userName=$userName")
            cookieManager.setCookie(uri.host, "accessToken=${accessToken!!}")
            cookieManager.setCookie(uri.host, "accessSalt=${accessSalt!!}")
            cookieManager.setCookie(uri.host, "Domain=.tradesite.example")
            cookieManager.setCookie(uri.host, "deviceID=${RequestHeaders.getHeaders()["X-BM-DEVICE"]}")
            cookieManager.setCookie(uri.host, "userAgent=${mBridge.getUserAgent()}")
            cookieManager.setCookie(uri.host, "client=Android")
            // Sends the app's versionName from the package manager as the version cookie.
            cookieManager.setCookie(
                uri.host,
                "version=${
                    BaseApplication.getInstance().packageManager.getPackageInfo(BaseApplication.getInstance().packageName, 0).versionName
                }"
            )
            // flush writes the cookies to storage and exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush()
            }
        }
    }

    /**
     * Ignores a trailing dot and letter case, then checks the last label and the label before it
     * against fixed names. For example, "a.b." becomes the labels [a, b]. A one-label host returns
     * false.
     */
    private fun isSiteHost(host: String): Boolean {
        val labels = host.trimEnd('.').split('.')
        if (labels.size < 2 || !labels.last().equals("example", ignoreCase = true)) {
            return false
        }
        val name = labels[labels.size - 2]
        return name.equals("tradesite", ignoreCase = true) || name.equals("tradesitedev", ignoreCase = true)
    }

    /**
     * WebHelper gets the first chance; if it handled the result, nothing else runs, including
     * super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (WebHelper.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            return
        }

        // A cancelled pick, or one with no data, sends null to the pending callback, as the
        // WebView requires, and clears it.
        if (requestCode == 255 && (resultCode != RESULT_OK || data == null)) {
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        }
        // On success the chosen item's data string is sent as a single-element Uri array.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // 文件选择
                255 -> {
                    data?.let {
                        val results = arrayOf(Uri.parse(it.dataString))
                        filePathCallback?.onReceiveValue(results)
                    }
                }
            }
        }
        // Every result that WebHelper did not handle reaches super, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Sends {"state": true} to the page only if at least one result came back and every
        // permission was granted. An empty grant array, such as for a cancelled request, sends
        // false.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //系统弹框 同意
        val jsonObject = JSONObject()
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            jsonObject.put("state", true)
        } else {
            //系统弹框 拒绝
            jsonObject.put("state", false)
        }
        mBridge.sendResult(jsonObject)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_layout)
        setupToolbar(findViewById(R.id.web_toolbar))
        intent?.let {
            title = it.getStringExtra(TITLE)
            // The URL must be present; the title may be null.
            url = it.getStringExtra(LINK)!!
        }
        // Runs after setContentView and after url is set, because it looks up views and loads url.
        initWebView()
    }

    override fun onBackPressed() {
        // Back moves through the WebView's history first and leaves the screen only when there is
        // none.
        if (findViewById<WebView>(R.id.web_container).canGoBack()) {
            findViewById<WebView>(R.id.web_container).goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun reloadWebView() {
        findViewById<WebView>(R.id.web_container).reload()
    }

    inner class ChromeClient : ProgressUrlClient(bridgeName, bridgeScript) {

        /**
         * WebHelper gets the first chance. Otherwise the callback is stored and an image picker is
         * opened. Returning true tells the WebView that the callback will be called later, from
         * onActivityResult.
         */
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: WebChromeClient.FileChooserParams
        ): Boolean {
            if (WebHelper.getInstance().handleFileChooser(webView, filePathCallback, this@WebInfoActivity, fileChooserParams))
                return true

            this@WebInfoActivity.filePathCallback = filePathCallback
            val imageIn = Intent(Intent.ACTION_GET_CONTENT)
            imageIn.addCategory(Intent.CATEGORY_OPENABLE)
            imageIn.type = "image/*"

            val chooser = Intent(Intent.ACTION_CHOOSER)
            chooser.putExtra(Intent.EXTRA_INTENT, imageIn)

            chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
            // Request code 255 is the one onActivityResult matches for file picks.
            startActivityForResult(chooser, 255)
            return true
        }

        private fun hideCover() {
            findViewById<FrameLayout>(R.id.web_cover).apply {
                ViewUtils.hide(this)
            }
        }

        /**
         * At 100 it hides the bar, schedules the cover to hide 5 seconds later and stops the
         * refresh spinner. Below 100 it only updates the bar. Either way the value is also
         * forwarded to progressListener.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {   //进度变化
            if (newProgress == 100) {
                findViewById<ProgressBar>(R.id.web_progress).apply {
                    ViewUtils.hide(this)
                }
                // 延迟5秒隐藏cover
                Handler(Looper.getMainLooper()).postDelayed({ hideCover() }, 5000)
                findViewById<SwipeRefreshLayout>(R.id.web_refresh).isRefreshing = false
            } else {
                findViewById<ProgressBar>(R.id.web_progress).progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
            progressListener?.let { it(view, newProgress) }
        }

        override fun onReceivedTitle(webView: WebView?, title: String?) {
            super.onReceivedTitle(webView, title)
            // Replaces the toolbar title set from the TITLE extra with the page's own title.
            findViewById<Toolbar>(R.id.web_toolbar).title = title
        }


    }

    inner class WebClient : WebViewClient() {

        /**
         * Returns the first "code" query value to the caller and closes the screen; for "?code=7"
         * the result holds CODE = 7.
         */
        private fun handleAuthCode(url: String) {
            val uri = Uri.parse(url)
            val code = uri.getQueryParameters("code")
            val intent = Intent()
            if (code != null && code.isNotEmpty()) {
                // The code must be numeric, because toInt parses it.
                intent.putExtra("CODE", code[0].toInt())
            }
            // RESULT_OK is set even when there is no code, in which case the intent has no CODE
            // extra.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        /**
         * For one fixed payment host, opens the URL in a Custom Tab with sharing turned off and
         * returns true; any other host returns false.
         */
        private fun handleMoonpayUrl(url: Uri) = if (url.host == "buy.moonpay.io") {
            CustomTabsIntent
                .Builder()
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                .build()
                .apply { launchUrl(this@WebInfoActivity, url) }
            true
        } else {
            false
        }


        /**
         * String-based overload. The face-auth prefix is checked first, then the application's
         * uiCommon handler; returning true keeps the WebView from loading the URL itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            url?.let {
                // 人脸认证操作 重定向
                if (url.startsWith("tradesite://otc/face_auth")) {
                    handleAuthCode(url)
                    return true
                }
                BaseApplication.getInstance().uiCommon?.also { uiCommon ->
                    if (uiCommon.handleUrl(this@WebInfoActivity, url)) {
                        return true
                    }
                }

            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        /**
         * Also runs for subresource requests. Returning null lets the WebView load the URL as
         * usual, so matching a URL here only triggers the native side effect.
         */
        override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
            url?.let {
                if (url.startsWith("tradesite://otc/face_auth")) {
                    handleAuthCode(url)
                    return null
                }
                BaseApplication.getInstance().uiCommon?.also { uiCommon ->
                    if (uiCommon.handleUrl(this@WebInfoActivity, url)) {
                        return null
                    }
                }

            }
            return super.shouldInterceptRequest(view, url)
        }

        /**
         * Request-based overload, used from API 21. It checks the payment host between the
         * face-auth check and uiCommon.
         */
        @RequiresApi(api = 21)
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            request?.url?.let { url ->
                // 人脸认证操作 重定向
                if (url.toString().startsWith("tradesite://otc/face_auth")) {
                    handleAuthCode(url.toString())
                    return true
                }
                if (handleMoonpayUrl(url)) {
                    return true
                }
                BaseApplication.getInstance().uiCommon?.also { uiCommon ->
                    if (uiCommon.handleUrl(this@WebInfoActivity, url.toString())) {
                        return true
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * Same checks as the request-based override; every branch still returns null, so the
         * WebView still loads the URL.
         */
        @RequiresApi(21)
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {

            request?.url?.also { url ->
                if (url.toString().startsWith("tradesite://otc/face_auth")) {
                    handleAuthCode(url.toString())
                    return null
                }
                if (handleMoonpayUrl(url)) {
                    return null
                }
                BaseApplication.getInstance().uiCommon?.also { uiCommon ->
                    if (uiCommon.handleUrl(this@WebInfoActivity, url.toString())) {
                        return null
                    }
                }

            }
            // URLs that match none of the checks use the default behaviour.
            return super.shouldInterceptRequest(view, request)
        }
    }

    override fun onDestroy() {
        // The listener is static, so closing any instance clears it for all of them.
        progressListener = null
        super.onDestroy()
    }
}
