package com.albera.bitmarket

import android.os.Looper
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.core.config.ApiEndpoints
import com.albera.core.event.LiveDataBus
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager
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
        ApiEndpoints.apiUrl = url
        ApiEndpoints.wsUrl = StubServer.wsUrl
        UserSessionManager.setUser(null)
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
