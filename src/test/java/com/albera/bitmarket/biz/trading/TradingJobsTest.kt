/*
 * Drives the trading screens under Robolectric against StubServer and checks both what the screens
 * show and the balances and orders the server holds afterwards. Each test signs in a fresh account
 * through signIn, which seeds funds and hands the server's token to UserSessionManager. It then
 * starts a screen from a host activity, builds that screen from the captured intent and taps
 * through it with click. The test's direct reads and writes of State are wrapped in
 * synchronized(State). Results that arrive asynchronously are awaited with TestServer.waitFor
 * instead of being read at once.
 */
package com.albera.bitmarket.biz.trading

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.albera.bitmarket.R
import com.albera.bitmarket.TestServer
import com.albera.bitmarket.biz.MainActivity
import com.albera.bitmarket.biz.market.data.Provider
import com.albera.bitmarket.biz.trading.contract.TransferActivity
import com.albera.bitmarket.biz.trading.exchange.EntrustItemView
import com.albera.bitmarket.biz.trading.exchange.ExchangeActivity
import com.albera.bitmarket.biz.trading.history.CurrentEntrustActivity
import com.albera.bitmarket.biz.trading.history.HistoryEntrustActivity
import com.albera.bitmarket.biz.trading.history.TradeDetailActivity
import com.albera.core.config.ApiEndpoints
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.model.DialogConfig
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.LoadMoreRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Market
import stubs.server.MarketSocket
import stubs.server.Matching
import stubs.server.State
import stubs.server.StubServer
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class TradingJobsTest {

    /**
     * A getter, so each use fetches the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs before each test, ahead of any seeding or screen, so every call below reaches the
        // server set up here.
        TestServer.use()
    }

    /** A fresh user with KYC level 2, signed in as the login screen leaves the session. */
    private fun signIn(vararg funds: Pair<String, String>): String {
        // The nanoTime suffix gives each test its own account, so one test's balances and orders
        // do not mix with another's.
        val account = "trader${System.nanoTime()}@example.com"
        StubServer.seedUser(account, "pw", kycLevel = 2)
        // Each pair is coin to amount; the three-argument credit lands in the wallet that bal
        // reads by default, as the first test shows with its 100 USDT.
        funds.forEach { StubServer.credit(account, it.first, it.second) }
        // Logs in on the server under the State lock and keeps the new session's token; the !!
        // fails the test at once if seeding created no user.
        val token = synchronized(State) { State.login(State.findUser(account)!!, "").token }
        // The token goes into secondaryUrl of the session object the app reads, so the app's calls
        // go out as this user without the login screen.
        UserSessionManager.setUser(DialogConfig().apply { secondaryUrl = token; spacing = 2; rows = 1 })
        return account
    }

    /**
     * Available balance of one wallet, trailing zeros stripped and in plain notation, so a stored
     * 70.00 compares equal to "70" and small amounts never print in exponent form.
     */
    private fun bal(account: String, coin: String, wallet: String = "spot") =
        StubServer.balance(account, coin, wallet).available.stripTrailingZeros().toPlainString()

    /** An activity of the app's own to start screens from, as the program's screens do. */
    private fun host(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /** A tap a second after the last one: the screens' buttons drop taps within a second (real time). */
    private fun click(v: View) {
        // The sleep comes before the tap, so the first tap of a test also waits; each call adds a
        // full second to the test.
        Thread.sleep(1000)
        v.performClick()
    }

    /**
     * Starts with 100 USDT in spot. 150 is refused, then 30 moves to the contract wallet, leaving
     * 70 in spot, and the screen closes with RESULT_OK.
     */
    @Test
    fun transferMovesSpotToFuturesAndRefusesMoreThanTheBalance() {
        val account = signIn("USDT" to "100")
        val from = host()
        TransferActivity.start(from, "USDT", 241)
        // start only records the intent on the host; the screen is built from that intent, so it
        // gets whatever extras start put in it.
        val intent = shadowOf(from).nextStartedActivity
        val screen = Robolectric.buildActivity(TransferActivity::class.java, intent).setup().get()
        // Waits for the credited 100 to appear, so the amount checks run against a loaded balance.
        TestServer.waitFor { screen.findViewById<TextView>(R.id.transfer_available).text.contains("100") }
        val amount = screen.findViewById<EditText>(R.id.transfer_amount)

        amount.setText("150")
        click(screen.findViewById(R.id.transfer_submit))
        // 150 is more than the 100 available, so the screen answers with a toast and the balances
        // stay as they are.
        assertEquals(app.getString(R.string.trading_amount_error), ShadowToast.getTextOfLatestToast())

        amount.setText("30")
        click(screen.findViewById(R.id.transfer_submit))
        // A second tap while the transfer is under way sends nothing more.
        click(screen.findViewById(R.id.transfer_submit))
        TestServer.waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // 100 − 30 = 70 stays in spot.
        assertEquals("70", bal(account, "USDT"))
        assertEquals("30", bal(account, "USDT", "contract"))
    }

    /**
     * Starts with 100 USDT in spot and 50 in fiat, picks fiat as the target, then swaps the
     * direction so that 20 moves from fiat to spot: fiat ends at 50 − 20 = 30 and spot at 100 + 20
     * = 120.
     */
    @Test
    fun transferDialogPicksTheFiatAccountAndTheSwitchReversesTheDirection() {
        val account = signIn("USDT" to "100")
        StubServer.credit(account, "USDT", "50", "fiat")
        val from = host()
        TransferActivity.start(from, "USDT", 241)
        val screen = Robolectric.buildActivity(TransferActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        TestServer.waitFor { screen.findViewById<TextView>(R.id.transfer_coin_name).text == "USDT" }

        click(screen.findViewById(R.id.transfer_to))
        // The account list is a dialog fragment tagged "TransferDialog"; its view exists only once
        // the fragment transaction has run, hence the wait.
        TestServer.waitFor { screen.supportFragmentManager.findFragmentByTag("TransferDialog")?.view != null }
        val rows = screen.supportFragmentManager.findFragmentByTag("TransferDialog")!!.requireView()
            .findViewById<LinearLayout>(R.id.transfer_container)
        // Row index 1 of the dialog's container is the fiat account, as the next assertion checks.
        rows.getChildAt(1).performClick()
        assertEquals(app.getString(R.string.account_fiat), screen.findViewById<TextView>(R.id.transfer_to).text)

        click(screen.findViewById(R.id.transfer_switch))
        assertEquals(app.getString(R.string.account_fiat), screen.findViewById<TextView>(R.id.transfer_from).text)
        // After the switch fiat is the source, so the available line has to show fiat's 50 before
        // an amount is typed.
        TestServer.waitFor { screen.findViewById<TextView>(R.id.transfer_available).text.contains("50") }
        screen.findViewById<EditText>(R.id.transfer_amount).setText("20")
        click(screen.findViewById(R.id.transfer_submit))
        TestServer.waitFor { screen.isFinishing }
        assertEquals("30", bal(account, "USDT", "fiat"))
        assertEquals("120", bal(account, "USDT"))
    }

    /**
     * With the account dialog showing, recreating the screen must leave no "TransferDialog"
     * fragment behind.
     */
    @Test
    fun aTransferListOpenWhenTheScreenIsRecreatedClosesInsteadOfShowingNoRows() {
        signIn("USDT" to "100")
        val from = host()
        TransferActivity.start(from, "USDT", 241)
        val screen = Robolectric.buildActivity(TransferActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        TestServer.waitFor { screen.get().findViewById<TextView>(R.id.transfer_coin_name).text == "USDT" }
        click(screen.get().findViewById(R.id.transfer_to))
        TestServer.waitFor { screen.get().supportFragmentManager.findFragmentByTag("TransferDialog")?.view != null }
        // recreate destroys and rebuilds the activity through its controller; screen.get() then
        // returns the new instance, so the lookups below see the rebuilt screen.
        screen.recreate()
        // Runs what the recreation posted to the main looper, so pending fragment work has
        // finished before the assertion.
        shadowOf(screen.get().mainLooper).idle()
        assertNull(screen.get().supportFragmentManager.findFragmentByTag("TransferDialog"))
    }

    /** The spot screen as a pair's detail opens it (ExchangeActivity.start), with the trade mappings and market socket the start sets up. */
    private fun exchange(symbol: Int, buy: Boolean): View {
        // Set only from the mappings callback, and the wait below needs it true, so a refresh that
        // reports false makes the test time out.
        var loaded = false
        Provider.instance.refreshTradeMappings({ loaded = it }, "Favorites")
        TestServer.waitFor { loaded }
        // The socket opens under id 65521 before the screen starts.
        WebSocketClient.getInstance().connect(65521, ApiEndpoints.wsUrl)
        val from = host()
        ExchangeActivity.start(from, symbol, buy)
        // Returns the window's decor view, so findViewById reaches every view the screen inflated.
        return Robolectric.buildActivity(ExchangeActivity::class.java, shadowOf(from).nextStartedActivity).setup().get().window.decorView
    }

    /**
     * One user's orders in the order State.orders holds them, which the assertions read as
     * placement order; filter builds a new list under the lock.
     */
    private fun orders(account: String) = synchronized(State) { State.orders.filter { it.userId == State.findUser(account)!!.id } }

    @Test
    fun spotLimitAndMarketOrdersFreezeFillAndCancel() {
        val account = signIn("USDT" to "1000")
        val screen = exchange(53, true)
        val avail = screen.findViewById<TextView>(R.id.exchange_avail)
        // The balance is shown grouped, so 1000 USDT appears as "1,000".
        TestServer.waitFor { avail.text.startsWith("1,000") }
        val price = screen.findViewById<EditText>(R.id.exchange_price_input)
        val amount = screen.findViewById<EditText>(R.id.exchange_amount_input)

        // A limit order without a price, and one above the balance, are refused on the screen.
        price.setText("")
        amount.setText("0.01")
        click(screen.findViewById(R.id.exchange_submit))
        assertEquals(app.getString(R.string.trading_price_tip), ShadowToast.getTextOfLatestToast())
        price.setText("60000")
        amount.requestFocus()
        amount.setText("1")
        click(screen.findViewById(R.id.exchange_submit))
        // 1 BTC at 60000 would cost far more than the 1000 USDT held, so the refusal comes as a
        // dialog. Dismissing it lets getLatestDialog below find the confirmation dialogs.
        assertEquals(app.getString(R.string.trading_amount_no_balance_tip),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alert_content).text.toString())
        ShadowDialog.getLatestDialog().dismiss()

        // Limit buys below the last price (25 %, then 50 % of what is left) stay open and freeze their totals.
        screen.findViewById<View>(R.id.exchange_percent_25).performClick()
        // 25 % of 1000 is 250, and 250 / 60000 = 0.004166…, which is cut to 0.0041 rather than
        // rounded up.
        assertEquals("0.0041", amount.text.toString())
        click(screen.findViewById(R.id.exchange_submit))
        // Submitting a limit order opens a confirmation; its positive button sends the order.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_positive).performClick()
        // Freezing 0.0041 × 60000 = 246 leaves 1000 − 246 = 754.
        TestServer.waitFor { avail.text.startsWith("754 ") }
        // 50 % of 754 is 377, and 377 / 60000 = 0.00628…, cut to 0.0062.
        screen.findViewById<View>(R.id.exchange_percent_50).performClick()
        click(screen.findViewById(R.id.exchange_submit))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_positive).performClick()
        // 0.0062 × 60000 = 372 frozen, leaving 754 − 372 = 382.
        TestServer.waitFor { avail.text.startsWith("382 ") }
        assertEquals(listOf(4, 4), orders(account).map { it.state })
        val list = screen.findViewById<ViewGroup>(R.id.exchange_order_container)
        // Keeps only EntrustItemView children, so any other view in the container is skipped.
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<EntrustItemView>()
        fun quantities() = rows().map { it.findViewById<TextView>(R.id.entrust_item_quantity).text.toString() }
        // Newest first: the 0.0062 order is listed above the 0.0041 one.
        TestServer.waitFor { quantities() == listOf("0.0062", "0.0041") }

        // A market buy of 100 USDT fills at the last price, leaving what it did not spend; the sell side shows the BTC bought, less the fee.
        screen.findViewById<View>(R.id.exchange_order_type).performClick()
        (shadowOf(app).latestPopupWindow.contentView as ViewGroup).getChildAt(1).performClick()
        amount.setText("100")
        click(screen.findViewById(R.id.exchange_submit))
        // 382 − 282.03 = 99.97 of the 100 was spent.
        TestServer.waitFor { bal(account, "USDT") == "282.03" }
        // The BTC bought lands in the spot wallet.
        assertEquals("0.001536462", bal(account, "BTC"))
        TestServer.waitFor { avail.text.startsWith("282.03 ") }
        screen.findViewById<View>(R.id.exchange_sell).performClick()
        // The sell side's available line switches from USDT to the BTC balance.
        assertEquals("0.001536462 BTC", avail.text.toString())

        // The first order is cancelled from its row, the other with "cancel all": what they froze comes back.
        TestServer.waitFor { quantities() == listOf("0.0062", "0.0041") }
        // Row 1 is the 0.0041 order, the first one placed.
        rows()[1].findViewById<View>(R.id.entrust_item_cancel).performClick()
        TestServer.waitFor { quantities() == listOf("0.0062") }
        // In placement order: the first limit order is now 8, the second is still 4 and the market
        // order is 6.
        assertEquals(listOf(8, 4, 6), orders(account).map { it.state })
        // 282.03 plus the 246 the first order froze gives 528.03.
        assertEquals("528.03", bal(account, "USDT"))
        // Cancel all asks for confirmation first; the positive button sends it.
        screen.findViewById<View>(R.id.exchange_cancel_all).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_positive).performClick()
        TestServer.waitFor { orders(account)[1].state == 8 }
        // 528.03 plus the 372 the second order froze gives 900.03.
        assertEquals("900.03", bal(account, "USDT"))
        // The app takes the answer: the rows go.
        TestServer.waitFor { quantities().isEmpty() }
    }

    /** Orders placed on the server as another device of the user would, a few milliseconds apart. */
    private fun place(account: String, buy: Boolean, type: Int, price: String?, amount: String) = synchronized(State) {
        // The pause runs while the lock is held, so no other locked State access can come between
        // two placements.
        Thread.sleep(5)
        // The tests pass type 0 with a price and type 1 with a null price; the price string
        // becomes a BigDecimal only when present.
        Matching.place(State.findUser(account)!!, Market.pair(53), buy, type, price?.let { BigDecimal(it) }, BigDecimal(amount))
    }

    /** The tab shell as the launcher leaves it; [next] is the next screen a screen starts of the given class. */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Drains the intents the activity started, in order, until one names cls, and drops the ones
     * before it. If none is left, the sequence ends and first throws NoSuchElementException, which
     * fails the test.
     */
    private fun next(from: Activity, cls: Class<*>): Intent =
        generateSequence { shadowOf(from).nextStartedActivity }.first { it.component?.className == cls.name }

    /**
     * Waits until the server has bound the user channel to [account]. A notify sent in the moment the socket
     * opens is dropped by the client; the screen's pull to refresh sends it again, as the user would.
     */
    private fun awaitUserChannel(main: Activity, account: String) {
        val uid = synchronized(State) { State.findUser(account)!!.id }
        // Reads MarketSocket.conns outside the State lock; a connection counts only if it is
        // marked as a user channel and carries this user's id.
        fun bound() = MarketSocket.conns.any { it.userChannel && it.userId == uid }
        repeat(3) {
            // runCatching turns a timed-out wait into a failed result instead of ending the test;
            // a success returns at once.
            if (runCatching { TestServer.waitFor(3000) { bound() } }.isSuccess) return
            // setRefreshing on the layout would not call its listener, so the private mListener is
            // fetched by reflection and onRefresh is called as a pull by the user would call it.
            val refresh = main.findViewById<SwipeRefreshLayout>(R.id.exchange_refresh)
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
        // After three unbound rounds, one last wait whose failure ends the test.
        TestServer.waitFor { bound() }
    }

    @Test
    fun openOrdersFromTheTradeTabCancelPerRowAndFollowTheUserChannel() {
        val account = signIn("USDT" to "1000")
        // Two limit buys of 0.001 at 60000 and 59000 freeze 60 + 59 = 119 of the 1000 before any
        // screen opens, leaving 881.
        listOf("60000", "59000").forEach { place(account, true, 0, it, "0.001") }
        val main = main()
        var loaded = false
        Provider.instance.refreshTradeMappings({ loaded = it }, "Favorites")
        TestServer.waitFor { loaded }
        // The trade tab's content is added after the tap, so exchange_more is looked up only once
        // it exists.
        main.findViewById<View>(R.id.main_tab_trade).performClick()
        TestServer.waitFor { main.findViewById<View>(R.id.exchange_more) != null }
        awaitUserChannel(main, account)
        click(main.findViewById(R.id.exchange_more))
        // next skips any other screen the tab shell started on the way.
        val screen = Robolectric.buildActivity(CurrentEntrustActivity::class.java, next(main, CurrentEntrustActivity::class.java)).setup().get()
        val list = screen.findViewById<LoadMoreRecyclerView>(R.id.entrust_current_list_view).recyclerView
        TestServer.waitFor { list.childCount == 2 }
        assertEquals("BTC/USDT", list.getChildAt(0).findViewById<TextView>(R.id.entrust_item_symbol).text)

        // Row 0 is the newest order, the one at 59000, so the second entry in placement order
        // becomes 8.
        list.getChildAt(0).findViewById<View>(R.id.entrust_item_cancel).performClick()
        TestServer.waitFor { list.childCount == 1 }
        assertEquals(listOf(4, 8), orders(account).map { it.state })
        // 881 plus the 59 that the cancelled order froze gives 940.
        assertEquals("940", bal(account, "USDT"))

        // A fill the user channel reports takes the order off the list.
        StubServer.setPrice(53, "59500")
        StubServer.setPrice(53, "65000")
        // Nothing refreshes the list here, so it empties only through what the user channel
        // pushes.
        TestServer.waitFor { list.childCount == 0 }
        // The 60000 order, first in placement order, now has state 6.
        assertEquals(6, orders(account)[0].state)
    }

    @Test
    fun orderHistoryFromTheDrawerFiltersBySideAndShowsFillsAndFee() {
        val account = signIn("USDT" to "1000", "BTC" to "1")
        // A limit buy of 0.01 at 66000, paid from the 1000 USDT.
        place(account, true, 0, "66000", "0.01")
        // A limit sell of 0.5 at 70000, cancelled at once under the lock.
        place(account, false, 0, "70000", "0.5").let { synchronized(State) { Matching.cancel(it) } }
        // A market sell of 0.1 BTC with no price.
        place(account, false, 1, null, "0.1")
        val main = main()
        click(main.findViewById(R.id.home_nav_trade_history))
        val screen = Robolectric.buildActivity(HistoryEntrustActivity::class.java, next(main, HistoryEntrustActivity::class.java)).setup().get()
        val list = screen.findViewById<LoadMoreRecyclerView>(R.id.entrust_history_list_view).recyclerView
        fun statuses() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.entrust_item_status).text.toString() }
        val filled = app.getString(R.string.order_status_0)
        // Newest first: the market sell, the cancelled limit sell, then the limit buy, with the
        // filled orders showing order_status_0 and the cancelled one order_status_4.
        TestServer.waitFor { statuses() == listOf(filled, app.getString(R.string.order_status_4), filled) }

        screen.findViewById<View>(R.id.entrust_history_buy).performClick()
        TestServer.waitFor { list.childCount == 1 }
        // Only the buy is left, and its price line reads "650 USDT".
        assertEquals("650 USDT", list.getChildAt(0).findViewById<TextView>(R.id.entrust_item_price).text.toString())
        screen.findViewById<View>(R.id.entrust_history_sell).performClick()
        // The sell filter shows the market sell and the cancelled one.
        TestServer.waitFor { list.childCount == 2 }

        // Row 0 of the sell list is the newest, the market sell.
        list.getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(TradeDetailActivity::class.java, next(screen, TradeDetailActivity::class.java)).setup().get()
        // The fee arrives after the screen loads, so the test waits for any text before checking
        // it.
        TestServer.waitFor { detail.findViewById<TextView>(R.id.trade_fees).text.isNotEmpty() }
        assertEquals("6.5 USDT", detail.findViewById<TextView>(R.id.trade_fees).text.toString())
        // The detail lists a single entry under trade_detail_content.
        assertEquals(1, detail.findViewById<ViewGroup>(R.id.trade_detail_content).childCount)
    }

    /**
     * One limit buy and eleven market sells make 12 orders. The first page holds 10, scrolling
     * loads the other 2, and the buy filter must then list only the one buy.
     */
    @Test
    fun orderHistorySideFilterAfterASecondPageStartsAgainFromTheFirstPage() {
        val account = signIn("USDT" to "1000", "BTC" to "1")
        place(account, true, 0, "66000", "0.01")
        repeat(11) { place(account, false, 1, null, "0.01") }
        val main = main()
        click(main.findViewById(R.id.home_nav_trade_history))
        val screen = Robolectric.buildActivity(HistoryEntrustActivity::class.java, next(main, HistoryEntrustActivity::class.java)).setup().get()
        val list = screen.findViewById<LoadMoreRecyclerView>(R.id.entrust_history_list_view).recyclerView
        val refresh = screen.findViewById<SwipeRefreshLayout>(R.id.entrust_history_refresh)
        // Also waits for the refresh to end, so the scroll is not taken while the first load is
        // still running.
        TestServer.waitFor { list.adapter!!.itemCount == 10 && !refresh.isRefreshing }

        // Scrolling to the end of the first page loads the second one.
        list.scrollBy(0, 100_000)
        // 10 + 2 = 12 after the second page.
        TestServer.waitFor { list.adapter!!.itemCount == 12 }

        // The buy filter starts again from its first page: only the one buy order is listed.
        screen.findViewById<View>(R.id.entrust_history_buy).performClick()
        TestServer.waitFor { !refresh.isRefreshing }
        // One row, not rows carried over from the second page of the unfiltered list.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(app.getString(R.string.buy), list.getChildAt(0).findViewById<TextView>(R.id.entrust_item_side).text.toString())
    }
}

