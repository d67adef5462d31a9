/*
 * Drives the app's web page, its script bridge, the Flutter pages on FlutterBoost's engine, both
 * push services, the QR scanner and the isolated check under Robolectric, against the local test
 * servers. setUp calls TestServer.use(), which signs the app out and resets its stores, then swaps
 * the app's URL handler for one that records each URL in handled, so routing is checked without
 * opening screens. Helpers open pages as their callers do (openPage, host), sign a user in on both
 * sides (signIn) and play the page's script or Dart side (callBridge, dart), while Reply.await
 * pumps the main looper until Flutter's call is answered.
 */
package com.albera.bitmarket

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.net.Uri
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.albera.bitmarket.biz.market.search.ResultFuturesFragment
import com.albera.core.BaseApplication
import com.albera.core.R
import com.albera.core.event.LiveDataBus
import com.albera.core.model.DialogConfig
import com.albera.core.ui.common.UrlHandler
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.UserSessionManager
import common.library.JsBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.albera.bitmarket.biz.market.pairs.MarketFuturesFragment
import com.albera.bitmarket.push.GeTuiIntentService
import com.albera.core.config.ApiEndpoints
import com.albera.core.ui.common.ScanActivity
import com.google.zxing.integration.android.IntentIntegrator
import com.idlefish.flutterboost.FlutterBoost
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.Assert.assertSame
import com.albera.bitmarket.security.IsolatedService
import com.igexin.sdk.message.GTTransmitMessage
import java.time.Duration
import stubs.server.Content
import stubs.server.State
import stubs.server.StubServer
import com.albera.bitmarket.security.IsolatedServiceBinder
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import com.albera.bitmarket.biz.MainActivity
import com.albera.bitmarket.biz.Router
import com.albera.bitmarket.biz.account.authentication.phone.PhoneAuthActivity
import com.albera.bitmarket.biz.account.kyc.IdentityActivity
import com.albera.bitmarket.biz.trading.contract.ContractFragment
import com.albera.bitmarket.biz.trading.contract.TransferActivity
import com.albera.bitmarket.biz.trading.otc.OTCActivity
import com.albera.bitmarket.push.BMFirebaseMessagingService
import com.albera.core.util.LocalStore
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The engine's sentToDart keeps every call sent so far, so tests take the last matching message,
 * or a count taken before acting, rather than the whole list.
 */
@RunWith(RobolectricTestRunner::class)
class WebPushJobsTest {

    /**
     * Read on each use, so it names the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the web page the way its callers do and returns it, set up. */
    private fun openPage(url: String, title: String = "Help"): WebInfoActivity {
        // Under Robolectric, start only records the intent. The page is then built from that same
        // intent, so it sees the title and link extras its callers pass, and setup() runs it
        // through create, start and resume.
        WebInfoActivity.start(app, title, url)
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(WebInfoActivity::class.java, intent).setup().get()
    }

    /** Signs [account] in on the server and in the app, and returns the session's token. */
    private fun signIn(account: String): String {
        // Creates the account with password pw on the server, then logs it in directly through
        // State while holding State's monitor, so the session exists without an HTTP round trip.
        StubServer.seedUser(account, "pw")
        val session = synchronized(State) { State.login(State.findUser(account)!!, "") }
        // The app reads the session from these DialogConfig fields: secondaryUrl holds the token,
        // which the tests later find as accessToken and accessKey, and primaryUrl holds the salt.
        UserSessionManager.setUser(DialogConfig().apply {
            iconUrl = account; label = account; secondaryUrl = session.token; primaryUrl = session.salt
        })
        return session.token
    }

    /**
     * URLs given to the replacement handler, in arrival order; setUp clears it before each test.
     */
    private val handled = mutableListOf<String>()

    @Before
    fun setUp() {
        // Runs first, so every test begins signed out with fresh local stores and a fresh event
        // bus.
        TestServer.use()
        handled.clear()
        BaseApplication.getInstance().uiCommon = object : UrlHandler {
            override fun handleUrl(context: Context, url: String) = url.startsWith("alsavo://").also { handled += url }
        }
    }

    /** Title and link from the extras, the session's cookies for the site's hosts, the URL rules. */
    @Test
    fun webPageLoadsWithCookiesAndRoutesLinks() {
        val token = signIn("ann@mail.example")
        val page = openPage("https://www.tradesite.example/help")
        val web = page.findViewById<WebView>(R.id.web_container)
        assertEquals("Help", page.findViewById<Toolbar>(R.id.web_toolbar).title)
        assertEquals("https://www.tradesite.example/help", shadowOf(web).lastLoadedUrl)
        // The session token is set as a cookie for the page's host, as accessToken.
        assertTrue(CookieManager.getInstance().getCookie("www.tradesite.example").contains("accessToken=$token"))

        val client = shadowOf(web).webViewClient
        // A link in the app's own scheme goes to the URL handler and is answered true, so the
        // WebView doesn't load it; a link on the site is answered false and loads in place.
        assertTrue(client.shouldOverrideUrlLoading(web, "alsavo://kline?coin=BTC"))
        assertEquals(listOf("alsavo://kline?coin=BTC"), handled)
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.tradesite.example/other"))

        // The face-auth link ends the page. Its code query value comes back with RESULT_OK as the
        // int extra CODE, here 7, and the default 0 in the read tells a missing extra apart.
        assertTrue(client.shouldOverrideUrlLoading(web, "tradesite://otc/face_auth?code=7"))
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(7, shadowOf(page).resultIntent.getIntExtra("CODE", 0))
        assertTrue(page.isFinishing)
    }

    /** A file input opens the chooser and the picked file goes back to the page. */
    @Test
    fun fileChooserHandsThePickedFileToThePage() {
        val page = openPage("https://www.tradesite.example/kyc")
        val web = page.findViewById<WebView>(R.id.web_container)
        var picked: Array<Uri>? = null
        // Without capture, the page starts a chooser for a result; the returned data URI reaches
        // the callback as a one-element array.
        shadowOf(web).webChromeClient!!.onShowFileChooser(web, { picked = it }, chooserParams(capture = false))
        val chooser = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://pics/1")))
        assertEquals(listOf(Uri.parse("content://pics/1")), picked!!.toList())

        // With capture enabled, another activity is started for a result; only the returned URI
        // reaching the page is checked, not that activity's action.
        shadowOf(web).webChromeClient!!.onShowFileChooser(web, { picked = it }, chooserParams(capture = true))
        val camera = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://cam/2")))
        assertEquals(listOf(Uri.parse("content://cam/2")), picked!!.toList())
    }

    /**
     * FileChooserParams is abstract, so every member is given: a single-file open for images,
     * capture as asked, and a GET_CONTENT intent for images from createIntent.
     */
    private fun chooserParams(capture: Boolean) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = capture
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }

    /** Calls the bridge as the page's script does (from the browser's thread) and returns the last answer sent back. */
    private fun callBridge(page: WebInfoActivity, method: String, params: String = "{}"): String? {
        val web = page.findViewById<WebView>(R.id.web_container)
        // The object the page registered under the script name Android_jsBridge; the cast fails if
        // anything else is registered there.
        val bridge = shadowOf(web).getJavascriptInterface("Android_jsBridge") as JsBridge
        // The call runs on its own thread and is joined, as the page's script calls in from the
        // browser's thread, not the main one.
        Thread { bridge.invoke(method, params, 0) }.apply { start(); join() }
        // Work the bridge posted to the main looper runs here, so any answer it evaluates is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // This is the last script evaluated on the WebView, which is not necessarily the answer to
        // this call: a call with no answer of its own reads back whatever was sent last.
        return shadowOf(web).lastEvaluatedJavascript
    }

    /** The page's bridge calls answered through the callback. */
    @Test
    fun jsBridgeAnswersThePage() {
        val page = openPage("https://www.tradesite.example/earn")
        // toLogin while signed out opens the login link and answers once the login succeeds.
        assertNull(callBridge(page, "toLogin"))
        // The null above means no answer yet; the bridge only opened the login link through the
        // handler.
        assertEquals(listOf("alsavo://toLogin"), handled)
        val token = signIn("bob@mail.example")
        // Posting true on the login-success channel releases the pending toLogin answer. The
        // unknown method below then only pumps the looper and reads that answer back, now carrying
        // the new token.
        LiveDataBus.getInstance().getTypedChannel("event_key_login_success", Boolean::class).value = true
        val answer = callBridge(page, "noSuchMethod")!!
        assertTrue(answer, answer.startsWith("javascript:jsBridge.callback(") && answer.contains("\"accessToken\":\"$token\""))

        // privacyState asks for camera and microphone; a refusal answers state false.
        assertFalse(callBridge(page, "privacyState")!!.contains("state"))
        // The refusal arrives as the activity's permission result for the page's request, and only
        // then does the page answer state false.
        page.onRequestPermissionsResult(11, arrayOf(CAMERA, RECORD_AUDIO), intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        assertTrue(callBridge(page, "noSuchMethod")!!.contains("\"state\":false"))

        // getUserSession answers the signed-in account as loginName.
        assertTrue(callBridge(page, "getUserSession")!!.contains("\"loginName\":\"bob@mail.example\""))
        callBridge(page, "browser", "{\"link\":\"https://news.example/a\"}")
        // browser opens the link outside the app through a chooser whose wrapped intent carries
        // the URI.
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(Uri.parse("https://news.example/a"), (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.data)
    }

    /**
     * FlutterBoost's engine, which each Flutter page in these tests attaches to.
     */
    private val engine get() = FlutterBoost.instance().engine

    /**
     * sentToDart records the calls the app sent to Dart on this engine, oldest first; filtering by
     * method keeps a test to the messages it checks.
     */
    private fun sentToDart(method: String) = engine.dartExecutor.sentToDart.filter { it.method == method }

    /** Flutter's side of one call it made. */
    private class Reply : MethodChannel.Result {
        var answer: Any? = null
        var done = false
        override fun success(result: Any?) { answer = result; done = true }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { answer = "error $errorMessage"; done = true }
        override fun notImplemented() { answer = "not implemented"; done = true }
        /**
         * Pumps the main looper until an outcome arrives and fails with "timed out" after
         * waitFor's 10 seconds, so an answer sent from another thread is still collected.
         */
        fun await(): Any? {
            TestServer.waitFor { done }
            return answer
        }
    }

    /** Calls the page channel as the Dart side of a Flutter page does. */
    private fun dart(method: String, args: Any? = null) = Reply().also {
        // Returns at once; callers that need the answer await it, while calls checked by their
        // side effects don't.
        engine.dartExecutor.handleMessageFromDart("com.alsavo.exchange.page", MethodCall(method, args), it)
    }

    /** Adds [fragment] to an activity the way its host page adds it. */
    private fun host(fragment: Fragment): AppCompatActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply {
            // commitNow adds the fragment synchronously, so its view and child fragments exist
            // when host returns.
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        }

    /** The futures market page on FlutterBoost's engine, the init params it sends, the calls Flutter makes. */
    @Test
    fun futuresMarketPageAndItsChannel() {
        val token = signIn("fut@mail.example")
        // Funds the contract account with 25.5 USDT, so the balance request below has a value to
        // find.
        StubServer.credit("fut@mail.example", "USDT", "25.5", "contract")
        val page = MarketFuturesFragment.newInstance()
        val activity = host(page)
        // The page puts its Flutter fragment under this tag, and the route it opens comes in the
        // url argument.
        val flutter = page.childFragmentManager.findFragmentByTag("tag_flutter_fragment")!!
        assertEquals("/future/market", flutter.requireArguments().getString("url"))
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.market_flutter_loading).visibility)
        // The engine is attached to the hosting activity.
        assertSame(activity, engine.activity)

        // Shown again (as MarketFragment's futures tab), it sends Flutter the init params with the session.
        activity.supportFragmentManager.beginTransaction().hide(page).commitNow()
        activity.supportFragmentManager.beginTransaction().show(page).commitNow()
        val init = JSONObject(sentToDart("init").last().arguments as String)
        assertEquals(token, init.getString("accessKey"))
        assertEquals(ApiEndpoints.apiUrl, init.getString("baseUrl"))

        // (The secure store's cipher is one the code hides, so what is saved reads back empty here.)
        assertEquals("1", dart("saveDBTempData", mapOf("key" to "Layout", "json" to "{\"k\":1}")).await())
        assertEquals("error illegal key : null", dart("getDBTempData", emptyMap<String, Any>()).await())
        // updateUserInfo writes into the session user: level 2 lands in spacing, and isAllowedOpen
        // false lands in autoHide.
        dart("updateUserInfo", mapOf("open" to 1, "level" to 2, "kycStatus" to 1, "isAllowedOpen" to false)).await()
        assertEquals(2, UserSessionManager.user!!.spacing)
        assertFalse(UserSessionManager.user!!.autoHide)
        // request runs the HTTP call for Flutter and answers the raw body bytes, where the balance
        // credited above appears.
        val body = dart("request", mapOf("url" to "https://futures.example/asset/swap/balance", "method" to "GET",
            "params" to emptyMap<String, Any>())).await() as ByteArray
        assertTrue(String(body), String(body).contains("25.5"))
        // login routes to the app's login link through the URL handler; it is handled within the
        // call, so the list is checked without awaiting.
        dart("login")
        assertEquals(listOf("alsavo://toLogin"), handled)
    }

    /** The futures tab of the search page sends the typed keyword to its Flutter page. */
    @Test
    fun futuresSearchSendsTheKeyword() {
        val results = ResultFuturesFragment.newInstance()
        host(results)
        assertEquals("/future/search", results.childFragmentManager.findFragmentByTag("tag_flutter_fragment")!!.requireArguments().getString("url"))
        // search forwards the typed keyword to Flutter as the argument of a search call.
        results.search("ETH")
        assertEquals("ETH", sentToDart("search").last().arguments)
    }

    /** The GeTui client id synced (as a guest, then with the session and language), payloads routed. */
    @Test
    fun geTuiClientIdSyncedAndPayloadsRouted() {
        val service = Robolectric.setupService(GeTuiIntentService::class.java)
        // A client id received while signed out is registered with an empty account, which the
        // server records as "".
        service.onReceiveClientId(app, "gt-guest")
        TestServer.waitFor { Content.pushTokens.containsKey("gt-guest") }
        assertEquals("", Content.pushTokens["gt-guest"])
        signIn("gt@mail.example")
        service.onReceiveClientId(app, "gt-user")
        // Waits for both the new registration and the user's stored language to match the app's
        // locale key.
        TestServer.waitFor { "gt-user" in Content.pushTokens && State.findUser("gt@mail.example")!!.lang == MyApplication.getInstance().local }
        assertEquals("gt@mail.example", Content.pushTokens["gt-user"])

        // A payload is a link: this one opens the in-app web page with it as LINK, while the other
        // domain below opens in a chooser.
        service.onReceiveMessageData(app, GTTransmitMessage("https://help.coinvale.example/faq".toByteArray()))
        assertEquals("https://help.coinvale.example/faq", shadowOf(app).nextStartedActivity.getStringExtra(WebInfoActivity.LINK))
        service.onReceiveMessageData(app, GTTransmitMessage("https://news.example/b".toByteArray()))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
        // An app-scheme link is routed only after a delay, and three seconds of looper time let it
        // reach the handler.
        service.onReceiveMessageData(app, GTTransmitMessage("alsavo://futures".toByteArray()))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("alsavo://futures"), handled)
    }

    /** The QR scanner the withdraw pages open through ZXing's IntentIntegrator; Back returns no address. */
    @Test
    fun qrScannerOpensAndReturnsNothingOnBack() {
        val withdraw = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Starts the scanner as the withdraw pages do, with ScanActivity as the capture screen and
        // orientation left free; the request is recorded for a result.
        IntentIntegrator(withdraw).setCaptureActivity(ScanActivity::class.java).setOrientationLocked(false).initiateScan()
        val started = shadowOf(withdraw).nextStartedActivityForResult
        // The scanner is built from the recorded intent, so it gets the extras IntentIntegrator
        // set.
        val scanner = Robolectric.buildActivity(ScanActivity::class.java, started.intent).setup().get()
        assertTrue(scanner.findViewById<View>(com.google.zxing.client.android.R.id.zxing_barcode_scanner).isShown)
        scanner.onBackPressed()
        assertTrue(scanner.isFinishing)
        // Back finishes the scanner, and its result parses to no contents, so the caller gets no
        // address.
        assertNull(IntentIntegrator.parseActivityResult(started.requestCode, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent).contents)
    }

    /** The service hands out its binder only in an isolated uid; without the native library the check answers false. */
    @Test
    fun isolatedRootCheck() {
        // The Robolectric process runs in no isolated uid, so onBind answers null.
        assertNull(Robolectric.setupService(IsolatedService::class.java).onBind(Intent()))
        // asInterface on an in-process binder returns the binder's own implementation, so this
        // calls isCompromised directly, and without the native library it answers false.
        assertFalse(IsolatedServiceInterface.Stub.asInterface(IsolatedServiceBinder())!!.isCompromised())
    }

    /** A new Firebase token is stored and synced (as a guest, then with the session); a message posts a notification opening the tabs. */
    @Test
    fun firebaseTokenSyncedAndMessageNotified() {
        // Firebase is initialised by its provider before the messaging service is set up, as on a
        // device.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        val service = Robolectric.setupService(BMFirebaseMessagingService::class.java)
        service.onNewToken("fcm-guest")
        TestServer.waitFor { "fcm-guest" in Content.pushTokens }
        assertEquals("", Content.pushTokens["fcm-guest"])
        // The token is also kept locally under key_push_client_id.
        assertEquals("fcm-guest", LocalStore.getInstance().getConfig("key_push_client_id"))
        // Clears the server's records, so the wait below on the request log can only match the
        // signed-in sync.
        StubServer.reset()
        signIn("fcm@mail.example")
        service.onNewToken("fcm-user")
        // The sync is awaited by its path in the request log, and it must then carry the account
        // and set the user's language.
        TestServer.waitFor { "POST user-center/user/ext/client" in StubServer.requests }
        assertEquals("fcm@mail.example", Content.pushTokens["fcm-user"])
        assertEquals(MyApplication.getInstance().local, State.findUser("fcm@mail.example")!!.lang)

        // The gcm.n.* entries make this a notification message with a title and body, and scheme
        // is a data entry.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "Filled"); putString("gcm.n.body", "Order filled"); putString("scheme", "alsavo://futures")
        }))
        // single() fails unless exactly one notification was posted.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Filled", shown.extras.getString(Notification.EXTRA_TITLE))
        // The tap intent opens MainActivity and carries the message's scheme as key_scheme.
        val open = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("alsavo://futures", open.getStringExtra("key_scheme"))
    }

    /** The futures tab as MainActivity shows it: the session and account sent to Flutter, and the calls it acts on. */
    @Test
    fun futuresTabSendsInfoAndActsOnFlutterCalls() {
        signIn("tab@mail.example")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Info calls already sent are counted first, since the record keeps them, so the wait
        // below needs a new one.
        val infos = sentToDart("info").size
        main.findViewById<View>(R.id.main_tab_contract).performClick()
        TestServer.waitFor { sentToDart("info").size > infos }
        // MainActivity adds the futures tab under the tag ContractFragment, and its Flutter
        // fragment opens the exchange route.
        val tab = main.supportFragmentManager.findFragmentByTag("ContractFragment") as ContractFragment
        assertEquals("/future/exchange", tab.childFragmentManager.findFragmentByTag("tag_flutter_fragment")!!.requireArguments().getString("url"))
        // (MainActivity has renewed the session's token by then.)
        assertEquals(UserSessionManager.user!!.secondaryUrl, JSONObject(sentToDart("init").last().arguments as String).getString("accessKey"))
        // The last info call reports open as false for this user.
        assertFalse(JSONObject(sentToDart("info").last().arguments as String).getBoolean("open"))

        val bottom = main.findViewById<View>(R.id.main_bottom)
        // enableFullScreen hides the bottom bar, and disableFullScreen shows it again.
        dart("enableFullScreen")
        assertEquals(View.GONE, bottom.visibility)
        dart("disableFullScreen")
        assertEquals(View.VISIBLE, bottom.visibility)
        // share shows PositionShareFragment inside the tab and hides the bottom bar, and Back
        // closes it and restores the bar.
        dart("share", mapOf("isShort" to false, "percent" to "12.345", "name" to "BTCUSDT", "openPrice" to "100", "lastPrice" to "112"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(tab.childFragmentManager.findFragmentByTag("PositionShareFragment")!!.isVisible)
        assertEquals(View.GONE, bottom.visibility)
        main.onBackPressed()
        assertEquals(View.VISIBLE, bottom.visibility)

        // transfer starts TransferActivity for a result, and an OK result makes the app send
        // assetUpdate to Flutter.
        dart("transfer")
        val transfer = shadowOf(main).nextStartedActivityForResult
        assertEquals(TransferActivity::class.java.name, transfer.intent.component!!.className)
        shadowOf(main).receiveResult(transfer.intent, Activity.RESULT_OK, Intent())
        assertEquals("assetUpdate", engine.dartExecutor.sentToDart.last().method)
        controller.destroy()
    }

    /** OTC, opened by its link on the cached engine, acts on the calls its Flutter page makes. */
    @Test
    fun otcActsOnFlutterCalls() {
        signIn("otc@mail.example")
        // footer carries the phone number that phoneNumber answers below.
        UserSessionManager.user!!.footer = "+44 7700 900123"
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Router handles the otc link by starting OTCActivity, which is then built from that
        // intent.
        assertTrue(Router().handleUrl(home, "alsavo://otc"))
        val controller = Robolectric.buildActivity(OTCActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val otc = controller.get()
        // Class name of the next activity the OTC screen started; it throws a NullPointerException
        // when none was started.
        fun next() = shadowOf(otc).nextStartedActivity.component!!.className

        // bindPhone and kyc open the phone-binding and identity screens.
        dart("bindPhone")
        assertEquals(PhoneAuthActivity::class.java.name, next())
        dart("kyc")
        assertEquals(IdentityActivity::class.java.name, next())
        assertEquals("{\"phone\":\"+44 7700 900123\"}", dart("phoneNumber").await())

        // web with isFace false opens the web page for a result with the given URL, and an OK
        // result answers success true.
        val web = dart("web", mapOf("url" to "https://www.tradesite.example/otc/pay", "title" to "Pay", "isFace" to false))
        val page = shadowOf(otc).nextStartedActivityForResult
        assertEquals("https://www.tradesite.example/otc/pay", page.intent.getStringExtra(WebInfoActivity.LINK))
        shadowOf(otc).receiveResult(page.intent, Activity.RESULT_OK, Intent())
        assertEquals("{\"success\":true}", web.await())

        // transfer with type 2 starts an activity whose key_transfer_type extra is 244, and a
        // cancelled result answers success false.
        val transfer = dart("transfer", mapOf("type" to 2))
        val started = shadowOf(otc).nextStartedActivityForResult
        assertEquals(244, started.intent.getIntExtra("key_transfer_type", 0))
        shadowOf(otc).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals("{\"success\":false}", transfer.await())

        // checkPermission answers only once the permission result arrives, and granted storage
        // gives success true.
        val permission = dart("checkPermission")
        otc.onRequestPermissionsResult(11, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED))
        assertEquals("{\"success\":true}", permission.await())

        // back finishes the OTC activity.
        dart("back")
        assertTrue(otc.isFinishing)
        controller.destroy()
    }
}
