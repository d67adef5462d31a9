package com.albera.bitmarket.biz.trading

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.albera.bitmarket.R
import com.albera.bitmarket.TestServer
import com.albera.bitmarket.biz.trading.contract.TransferActivity
import com.albera.core.model.DialogConfig
import com.albera.core.util.UserSessionManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.State
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class TradingJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.use()
    }

    /** A fresh user with KYC level 2, signed in as the login screen leaves the session. */
    private fun signIn(vararg funds: Pair<String, String>): String {
        val account = "trader${System.nanoTime()}@example.com"
        StubServer.seedUser(account, "pw", kycLevel = 2)
        funds.forEach { StubServer.credit(account, it.first, it.second) }
        val token = synchronized(State) { State.login(State.findUser(account)!!, "").token }
        UserSessionManager.setUser(DialogConfig().apply { secondaryUrl = token; spacing = 2; rows = 1 })
        return account
    }

    private fun bal(account: String, coin: String, wallet: String = "spot") =
        StubServer.balance(account, coin, wallet).available.stripTrailingZeros().toPlainString()

    /** An activity of the app's own to start screens from, as the program's screens do. */
    private fun host(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /** A tap a second after the last one: the screens' buttons drop taps within a second (real time). */
    private fun click(v: View) {
        Thread.sleep(1000)
        v.performClick()
    }

    @Test
    fun transferMovesSpotToFuturesAndRefusesMoreThanTheBalance() {
        val account = signIn("USDT" to "100")
        val from = host()
        TransferActivity.start(from, "USDT", 241)
        val intent = shadowOf(from).nextStartedActivity
        val screen = Robolectric.buildActivity(TransferActivity::class.java, intent).setup().get()
        TestServer.waitFor { screen.findViewById<TextView>(R.id.transfer_available).text.contains("100") }
        val amount = screen.findViewById<EditText>(R.id.transfer_amount)

        amount.setText("150")
        click(screen.findViewById(R.id.transfer_submit))
        assertEquals(app.getString(R.string.trading_amount_error), ShadowToast.getTextOfLatestToast())

        amount.setText("30")
        click(screen.findViewById(R.id.transfer_submit))
        TestServer.waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("70", bal(account, "USDT"))
        assertEquals("30", bal(account, "USDT", "contract"))
    }

    @Test
    fun transferDialogPicksTheFiatAccountAndTheSwitchReversesTheDirection() {
        val account = signIn("USDT" to "100")
        StubServer.credit(account, "USDT", "50", "fiat")
        val from = host()
        TransferActivity.start(from, "USDT", 241)
        val screen = Robolectric.buildActivity(TransferActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        TestServer.waitFor { screen.findViewById<TextView>(R.id.transfer_coin_name).text == "USDT" }

        click(screen.findViewById(R.id.transfer_to))
        TestServer.waitFor { screen.supportFragmentManager.findFragmentByTag("TransferDialog")?.view != null }
        val rows = screen.supportFragmentManager.findFragmentByTag("TransferDialog")!!.requireView()
            .findViewById<LinearLayout>(R.id.transfer_container)
        rows.getChildAt(1).performClick()
        assertEquals(app.getString(R.string.account_fiat), screen.findViewById<TextView>(R.id.transfer_to).text)

        click(screen.findViewById(R.id.transfer_switch))
        assertEquals(app.getString(R.string.account_fiat), screen.findViewById<TextView>(R.id.transfer_from).text)
        TestServer.waitFor { screen.findViewById<TextView>(R.id.transfer_available).text.contains("50") }
        screen.findViewById<EditText>(R.id.transfer_amount).setText("20")
        click(screen.findViewById(R.id.transfer_submit))
        TestServer.waitFor { screen.isFinishing }
        assertEquals("30", bal(account, "USDT", "fiat"))
        assertEquals("120", bal(account, "USDT"))
    }
}
