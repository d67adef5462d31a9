/*
 * Checks the rules the screens build on, one per test: number display, the event bus, how the
 * shared HTTP client signs forms, what happens on a lost session, error routing through
 * ErrorHandler, token renewal, and sending and receiving on the WebSocket client. Tests that need
 * a user call signIn, which logs in on StubServer and installs the session. The signing and socket
 * tests talk to their own MockWebServer instead.
 */
package com.albera.core

import com.albera.bitmarket.TestServer
import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.core.config.http.ErrorHandler
import com.albera.core.config.http.OkHttpClientFactory
import com.albera.core.event.LiveDataBus
import com.albera.core.model.DialogConfig
import com.albera.core.network.ws.ResponseListener
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.network.ws.WsResponse
import com.albera.core.network.http.interceptor.EmptyException
import com.albera.core.util.DecimalStrings
import com.albera.core.util.LocalStore
import com.albera.core.util.NumberFormatter
import com.albera.core.util.UserSessionManager
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import stubs.server.Conn
import stubs.server.Err
import stubs.server.MarketSocket
import stubs.server.State
import stubs.server.StubServer

/** The rules under every job: number display, the event bus, the client's signing, session and error handling. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    @Before
    fun setUp() {
        TestServer.use()
    }

    private fun signIn(): DialogConfig {
        val account = "core${System.nanoTime()}@example.com"
        StubServer.seedUser(account, "pw")
        val s = synchronized(State) { State.login(State.findUser(account)!!, "") }
        // The token, the salt and the account go into the session object, which is also returned
        // so tests can change or read it afterwards.
        return DialogConfig().apply { secondaryUrl = s.token; primaryUrl = s.salt; iconUrl = account }.also { UserSessionManager.setUser(it) }
    }

    @Test
    fun numbersShowGroupedWithTheirDecimals() {
        // 1234.5678 keeps two decimals and gets a grouping comma; the value below one in the next
        // line keeps six.
        assertEquals("1,234.57", NumberFormatter.formatDisplayNumber("1234.5678"))
        assertEquals("0.001235", NumberFormatter.formatDisplayNumber("0.00123456"))
        assertEquals("--", NumberFormatter.formatDisplayNumber("--"))
        // Rounding up a run of nines carries into the digits before it.
        assertEquals("10.00", NumberFormatter.formatDisplayNumber("9.999"))
        // The decimal count follows the value before rounding: 0.9999996 keeps six decimals
        // although it rounds to 1.
        assertEquals("1.000000", NumberFormatter.formatDisplayNumber("0.9999996"))
        assertEquals("2.500", DecimalStrings.padDecimals("2.5", 3))
        // An empty input is padded as zero.
        assertEquals("0.000", DecimalStrings.padDecimals("", 3))
    }

    @Test
    fun eventChannelsAreSharedByKey() {
        LiveDataBus.getInstance().getChannel("event_key_core_test").value = true
        // The untyped and typed lookups of one key reach the same channel, so a value set through
        // one is read through the other.
        assertEquals(true, LiveDataBus.getInstance().getTypedChannel("event_key_core_test", Boolean::class).value)
    }

    @Test
    fun signedInFormsCarryTimestampAndSign() {
        MockWebServer().use { server ->
            val client = OkHttpClientFactory.getShared().createClient(false)
            fun post(vararg fields: Pair<String, String>): String {
                // One response is enqueued per request; takeRequest returns the body exactly as
                // the client sent it.
                server.enqueue(MockResponse().setBody("{}"))
                val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
                client.newCall(Request.Builder().url(server.url("/x")).post(form).build()).execute().close()
                return server.takeRequest().body.readUtf8()
            }
            // With no session the form goes out unchanged.
            assertEquals("a=1", post("a" to "1"))
            signIn()
            // Once signed in, timestamp and sign are appended after the form's own fields.
            assertTrue(post("a" to "1").matches(Regex("a=1&timestamp=\\d+&sign=.*")))
            // A form that carries its own sign is sent as it is.
            assertEquals("a=1&sign=s", post("a" to "1", "sign" to "s"))
        }
    }

    @Test
    fun aLostSessionSignsOutAndAnswersNothing() {
        // The session object UserSessionManager holds is changed in place, so the next call
        // carries the bad token.
        signIn().secondaryUrl = "expired"
        val body = AccountDataManager.getInstance().userInfoService.getUserInfo().execute().body()
        // The caller gets a null body rather than an error.
        assertNull(body)
        // The sign-out reaches the login channel asynchronously, as false.
        TestServer.waitFor { LiveDataBus.getInstance().getChannel("event_key_login_success").value == false }
    }

    @Test
    fun errorCodesGoToTheirHandlerElseToTheCaller() {
        val account = "err${System.nanoTime()}@example.com"
        StubServer.seedUser(account, "pw")
        val login = mapOf<String, Any>("loginName" to account, "loginPassword" to "wrong", "areaCode" to "")
        val answer = AccountDataManager.getInstance().userInfoService.login(login).execute().body()!!
        assertFalse(answer.success)
        // With no callback for the code, the failed answer and its message reach the caller.
        assertEquals("wrong password", answer.msg)
        var handled: String? = null
        ErrorHandler.getInstance().registerCallback(Err.WRONG_PASSWORD) { handled = it }
        try {
            // With a callback registered, execute throws EmptyException and the error line is
            // never reached.
            AccountDataManager.getInstance().userInfoService.login(login).execute()
            error("the handled error reached the caller")
        } catch (e: EmptyException) {
        } finally {
            // Unregistered in finally, so later tests see the default routing even if this one
            // fails.
            ErrorHandler.getInstance().unregisterCallback(Err.WRONG_PASSWORD)
        }
        // The callback may run after execute returns, hence the wait.
        TestServer.waitFor { handled != null }
    }

    @Test
    fun anOldTokenIsRenewed() {
        val user = signIn()
        val old = user.secondaryUrl
        // A last refresh time of "0" makes the token count as old.
        LocalStore.getInstance().putConfig("lastTokenRefreshTime", "0")
        Provider.instance.refreshAccessTokenIfExpired()
        TestServer.waitFor { user.secondaryUrl != old }
        // The server has dropped the old session, and the new token works for the next call.
        assertFalse(synchronized(State) { State.sessions.containsKey(old) })
        assertTrue(AccountDataManager.getInstance().userInfoService.getUserInfo().execute().body()!!.success)
        // The renewal stores a new refresh time.
        assertNotEquals("0", LocalStore.getInstance().getConfig("lastTokenRefreshTime"))
    }

    @Test
    fun aTextSentOnAnOpenSocketThatHasHadNoAnswerYetIsSent() {
        MockWebServer().use { server ->
            val got = LinkedBlockingQueue<String>()
            server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) { got += text }
            }))
            WebSocketClient.getInstance().connect(3, server.url("/").toString().replace("http", "ws"))
            // The heartbeat shows the socket open; the server answers nothing.
            assertEquals("{\"subscribe\":\"ping\"}", got.poll(10, TimeUnit.SECONDS))
            // The send still goes out, although no answer has come in on this socket.
            WebSocketClient.getInstance().send(3, "{\"subscribe\":\"price\"}")
            assertEquals("{\"subscribe\":\"price\"}", got.poll(10, TimeUnit.SECONDS))
        }
    }

    @Test
    fun compressedFramesOfTwoChannelsArrivingAtOnceAllDecode() {
        MockWebServer().use { server ->
            repeat(2) {
                server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    // Each upgraded connection sends 300 frames at once, each padded with 2000
                    // characters.
                    override fun onOpen(webSocket: WebSocket, response: Response) =
                        repeat(300) { MarketSocket.send(Conn(webSocket, false), mapOf("subscribe" to "frame", "n" to it, "pad" to "x".repeat(2000))) }
                }))
            }
            val frames = mutableListOf<String>()
            val listener = object : ResponseListener {
                override fun onResponse(response: WsResponse) { frames += response.body }
            }
            // Removed in finally, so this list stops collecting once the test ends, whatever the
            // outcome.
            WebSocketClient.getInstance().addListener(listener)
            try {
                WebSocketClient.getInstance().connect(1, server.url("/").toString().replace("http", "ws"))
                WebSocketClient.getInstance().connect(2, server.url("/").toString().replace("http", "ws"))
                // Two connections × 300 frames = 600 frames that must all reach the listener.
                TestServer.waitFor { frames.count { it.startsWith("{\"subscribe\":\"frame\"") } == 600 }
            } finally {
                WebSocketClient.getInstance().removeListener(listener)
            }
        }
    }
}
