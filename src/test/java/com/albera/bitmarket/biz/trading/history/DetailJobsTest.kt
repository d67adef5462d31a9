/*
 * Opens rows of the crypto and fiat history screens and checks the detail screens they lead to.
 * Each test signs in a fresh account and adds a record, either straight to State.bills under the
 * lock or through StubServer.fiatOrder. openFirstRow then builds the history activity, waits for
 * the first row of the chosen pager tab, taps it and builds the detail screen from the intent that
 * tap started. The detail fields are read as strings through the text extension.
 */
package com.albera.bitmarket.biz.trading.history

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.albera.bitmarket.R
import com.albera.bitmarket.TestServer
import com.albera.core.model.DialogConfig
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.LoadMoreRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Bill
import stubs.server.State
import stubs.server.StubServer
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class DetailJobsTest {

    /**
     * A getter, so each use fetches the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.use()
    }

    private fun signIn(): String {
        // The nanoTime suffix keeps each test's account, and so its records, apart.
        val account = "detail${System.nanoTime()}@example.com"
        StubServer.seedUser(account, "pw", kycLevel = 2)
        // Logs in under the State lock; both the session's token and its salt are handed to the
        // app below.
        val session = synchronized(State) { State.login(State.findUser(account)!!, "") }
        UserSessionManager.setUser(DialogConfig().apply { secondaryUrl = session.token; primaryUrl = session.salt; spacing = 2; rows = 1 })
        return account
    }

    /** Opens the history screen, waits for the first row of the [tab]'s list, taps it and opens the screen it starts. */
    private fun <T : Activity> openFirstRow(history: Class<out FragmentActivity>, pagerId: Int, tab: Int, detail: Class<T>): T {
        val list = Robolectric.buildActivity(history).setup().get()
        // The fragment at index tab; requireView fails the test if that page has no view yet.
        val page = (list.findViewById<ViewPager>(pagerId).adapter as FragmentPagerAdapter).getItem(tab)
        val rows = page.requireView().findViewById<LoadMoreRecyclerView>(R.id.trading_history_load_list).recyclerView
        // Waits until row 0 is bound to a view holder, since the list fills asynchronously.
        TestServer.waitFor { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The detail is built from the intent the row tap started on the history activity.
        return Robolectric.buildActivity(detail, shadowOf(list).nextStartedActivity).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun withdrawalRowOpensItsDetailWithTimelineAndTxLink() {
        val account = signIn()
        val bill = synchronized(State) {
            // A bill of 25 with 1 in the next amount field, status 3 and txid "f00d", added to
            // State.bills under the lock.
            Bill(State.nextId(), StubServer.userId(account)!!, "USDT", 2, BigDecimal("25"), BigDecimal("1"), "0xabc0000000000000000000000000000000000def",
                "", "ERC20", 3, "f00d").also { State.bills += it }
        }
        // Tab 1 of the crypto pager lists withdrawals.
        val detail = openFirstRow(TradingCryptoHistoryActivity::class.java, R.id.trading_crypto_dw_pager, 1, CryptoWithdrawDetailActivity::class.java)
        // Waits until the detail shows this bill's id, so the fields below are loaded.
        TestServer.waitFor { detail.text(R.id.tv_flow_id) == "${bill.id}" }

        assertEquals("USDT", detail.text(R.id.tv_trade_symbol))
        // 25 − 1 = 24.
        assertEquals("24", detail.text(R.id.tv_real_amount))
        // Compared through BigDecimal, so a value shown as "25.00" still matches.
        assertEquals("25", detail.text(R.id.tv_amount_suc).toBigDecimal().stripTrailingZeros().toPlainString())
        assertEquals(bill.address, detail.text(R.id.address_manage_address))
        assertEquals("f00d", detail.text(R.id.tv_txid))
        // Status 3 ends the timeline on "complete" with the success mark.
        assertEquals(app.getString(R.string.complete), detail.text(R.id.tv_c))
        assertEquals(app.getString(R.string.kyc_icon_success), detail.text(R.id.r_c))
        // The txid row is visible because the bill has a txid.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.detail_txid).visibility)

        // A second of real time before the tap, the same wait the trading tests' click helper uses
        // before every tap on a button.
        Thread.sleep(1000)
        detail.findViewById<View>(R.id.detail_check).performClick()
        val web = shadowOf(detail).nextStartedActivity
        assertEquals(WebInfoActivity::class.java.name, web.component!!.className)
        // The explorer link is built from the bill's txid.
        assertEquals("https://explorer.example/tx/f00d", web.getStringExtra(WebInfoActivity.LINK))

        // A cancelled withdrawal (status 4), now the newest row, ends on the cancelled step, not "complete".
        val cancelled = synchronized(State) {
            Bill(State.nextId(), StubServer.userId(account)!!, "USDT", 2, BigDecimal("5"), BigDecimal("1"), bill.address, "", "ERC20", 4, "")
                .also { State.bills += it }
        }
        // Opens the history screen again as a new activity, so the newest bill is row 0.
        val cancelledDetail = openFirstRow(TradingCryptoHistoryActivity::class.java, R.id.trading_crypto_dw_pager, 1, CryptoWithdrawDetailActivity::class.java)
        TestServer.waitFor { cancelledDetail.text(R.id.tv_flow_id) == "${cancelled.id}" }
        assertEquals(app.getString(R.string.cancel), cancelledDetail.text(R.id.tv_c))
        assertEquals(app.getString(R.string.kyc_icon_failed), cancelledDetail.text(R.id.r_c))
    }

    @Test
    fun declinedFiatBuyRowOpensItsDetailAsFailed() {
        val account = signIn()
        // A BTC buy of 300 with the state "declined"; the returned id is what the detail must
        // show.
        val id = StubServer.fiatOrder(account, "BTC", "300", state = "declined")
        // Tab 0 of the fiat pager lists the buys.
        val detail = openFirstRow(TradingFiatHistoryActivity::class.java, R.id.trading_fiat_dw_pager, 0, FiatWithdrawDetailActivity::class.java)
        TestServer.waitFor { detail.text(R.id.trading_tv_flow_id) == "$id" }

        assertEquals("BTC", detail.text(R.id.trading_tv_trade_symbol))
        assertEquals("300 USD", detail.text(R.id.trading_tv_fiat_amount_value))
        assertEquals(app.getString(R.string.trading_withdraw_buy_coin), detail.text(R.id.trading_tv_transaction_type_value))
        assertEquals(app.getString(R.string.trading_withdraw_payment_state_declined), detail.text(R.id.tv_c))
        assertEquals(app.getString(R.string.kyc_icon_failed), detail.text(R.id.r_c))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.lyt_remark).visibility)
        // Without a txid the field shows "--".
        assertEquals("--", detail.text(R.id.trading_tv_txid))
        // The declined buy credits no BTC to the fiat wallet.
        assertEquals("0", StubServer.balance(account, "BTC", "fiat").available.stripTrailingZeros().toPlainString())
    }
}
