package com.albera.bitmarket

import android.os.Looper
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.market.data.Provider as MarketProvider
import com.albera.core.config.ApiEndpoints
import com.albera.core.event.LiveDataBus
import com.albera.core.model.DialogConfig
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * Starts the stand-in servers once per test run and points the app at them through the setting
 * the app reads at start.
 */
object TestServer {

    val url: String by lazy {
        StubServer.start().also {
            System.setProperty("bitmarket.apiUrl", it)
            System.setProperty("bitmarket.wsUrl", StubServer.wsUrl)
        }
    }

    /**
     * Points the app at the servers and starts each test signed out.
     */
    fun use(): String {
        // A trade-mapping refresh that an earlier test started ends first: a call made while one runs is dropped.
        awaitMappings()
        ApiEndpoints.apiUrl = url
        ApiEndpoints.wsUrl = StubServer.wsUrl
        // Signed out as the app's start leaves it (initServices). Never null: a late thread of an earlier test would
        // then read the stored user back (getUser) and could land it over this test's sign-in.
        UserSessionManager.setUser(DialogConfig())
        // The store's database stays open across tests; a fresh one per test keeps a user saved by an earlier
        // test (which the hidden cipher can't read back) out of this one.
        LocalStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The event channels keep their last value; a fresh bus keeps one test's events (a sign-out) from the next.
        LiveDataBus::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Sessions start freshly renewed, so no renewal started by one test lands on the next test's user.
        LocalStore.getInstance().putConfig("lastTokenRefreshTime", System.currentTimeMillis().toString())
        // and with balances shown (the app keeps the mask the last screen left).
        Provider.instance.setFunShow(false)
        return url
    }

    /**
     * Waits until no trade-mapping refresh runs: its thread replaces the areas' lists, and a refresh called meanwhile is dropped.
     */
    fun awaitMappings() {
        val syncing = MarketProvider::class.java.getDeclaredField("syncStatus").apply { isAccessible = true }
        waitFor { syncing.getInt(MarketProvider.instance) == 0 }
    }

    /** Calls a hand route of the stand-in (`stub/...`) over HTTP, as a person drives it, and answers its data. */
    fun hand(method: String, path: String): String = OkHttpClient().newCall(Request.Builder().url("$url/$path")
        .method(method, if (method == "POST") ByteArray(0).toRequestBody() else null).build()).execute().use { JSONObject(it.body!!.string()).get("data").toString() }

    /**
     * Runs the main looper until [done] holds, while answers arrive on other threads.
     */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
