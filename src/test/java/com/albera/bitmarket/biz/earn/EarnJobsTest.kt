/*
 * Exercises the Earn screens end to end on Robolectric against the stub server: the holdings page
 * with its totals and tabs, flexible and fixed subscription with their refusals and KYC gate, the
 * holding detail with auto-subscribe and redemption, and the history list with its filter and date
 * picker. Each test seeds one user with `signIn`, then places holdings straight into the shared
 * `State` with `hold`, always inside `synchronized(State)`. The test then drives the real
 * activities and fragments through taps and typed text. Most checks wait on the screen until an
 * answer has come back, then read spot balances and holdings from `State` to confirm what the
 * server recorded.
 */
package com.albera.bitmarket.biz.earn

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.albera.bitmarket.R
import com.albera.bitmarket.TestServer
import com.albera.bitmarket.biz.earn.history.EarnHistoryFilterDialogFrag
import com.albera.bitmarket.biz.earn.model.EarnViewModel
import com.albera.bitmarket.biz.trading.withdraw.SecurityTipsActivity
import com.albera.core.model.DialogConfig
import com.albera.core.widget.LoadMoreRecyclerView
import com.albera.core.util.UserSessionManager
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
import stubs.server.EarnRecord
import stubs.server.Holding
import stubs.server.State
import stubs.server.StubServer
import java.math.BigDecimal

/** Hosts EarnFragment as the assets tab does: a child page sharing the parent's EarnViewModel, which loads the totals. */
class EarnHost : Fragment() {
    /**
     * The same id is given to the frame and used as the container in `onViewCreated`, so the child
     * `EarnFragment` is placed inside this frame.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) = FrameLayout(inflater.context).apply { id = 0x7e000001 }

    override fun onViewCreated(view: View, state: Bundle?) {
        childFragmentManager.beginTransaction().add(0x7e000001, EarnFragment()).commitNow()
        // The view model comes from this host's provider, not from `EarnFragment`'s own, so the
        // child sees the totals only if it shares the parent's instance.
        ViewModelProvider(this)[EarnViewModel::class.java].fetchTotalInfo()
    }
}

@RunWith(RobolectricTestRunner::class)
class EarnJobsTest {
    private lateinit var account: String

    @Before
    fun setUp() {
        TestServer.use()
        // A new address per test means each test seeds its own user, and `holding` and `spot` find
        // only that test's data in the shared stub state.
        account = "earn${System.nanoTime()}@example.com"
    }

    /** A signed-in user of the given KYC level holding [usdt] USDT in spot. */
    private fun signIn(kyc: Int = 2, usdt: String = "1000") {
        StubServer.seedUser(account, "pw", kycLevel = kyc)
        StubServer.credit(account, "USDT", usdt)
        // The stub state is locked for the lookup and login, as every read and write of `State` in
        // these tests is; the session token then goes into `secondaryUrl` and the KYC level into
        // `spacing` of the session user.
        val token = synchronized(State) { State.login(State.findUser(account)!!, "").token }
        UserSessionManager.setUser(DialogConfig().apply { secondaryUrl = token; spacing = kyc })
    }

    private fun hold(productId: String, amount: String, record: Boolean = false): Holding = synchronized(State) {
        val u = State.findUser(account)!!
        val p = State.market.earn.first { it.id == productId }
        // With `record` set, a "subscribe" history entry is added as well, which the history test
        // needs to have rows to list and filter.
        if (record) State.earnRecords += EarnRecord(u.id, p, "subscribe", BigDecimal(amount), 0)
        // The same `Holding` object put in `State` is returned, so a test can later read its
        // `amount` or `autoSubscribe` as the server changes them.
        Holding("${State.nextId()}", u.id, p, BigDecimal(amount), 0).also { State.holdings += it }
    }

    private fun holding(productId: String) = synchronized(State) {
        State.holdings.firstOrNull { it.userId == State.findUser(account)!!.id && it.product.id == productId }
    }

    /**
     * `stripTrailingZeros` alone would turn 900.00 into 9E+2; `toPlainString` then gives "900",
     * which is the form the asserts compare.
     */
    private fun spot(coin: String = "USDT") = StubServer.balance(account, coin).available.stripTrailingZeros().toPlainString()

    private fun ctx() = RuntimeEnvironment.getApplication()

    private fun RecyclerView.row(i: Int): View {
        TestServer.waitFor { (adapter?.itemCount ?: 0) > i }
        // A RecyclerView binds no view holders until it has been measured and laid out, so without
        // this pass `findViewHolderForAdapterPosition` would return null.
        measure(0, 0); layout(0, 0, 1000, 4000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The next activity [act] starts, once the answer that starts it has come back. */
    private fun started(act: Activity): Intent {
        // Peeking first leaves the intent queued until it is present, and `nextStartedActivity`
        // then takes it off the queue.
        TestServer.waitFor { shadowOf(act).peekNextStartedActivity() != null }
        return shadowOf(act).nextStartedActivity
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun products() =
        Robolectric.buildActivity(EarnProductActivity::class.java, Intent(ctx(), EarnProductActivity::class.java)).setup().get()

    private inline fun <reified T : Fragment> AppCompatActivity.frag(): T {
        TestServer.waitFor { supportFragmentManager.fragments.any { it is T } }
        return supportFragmentManager.fragments.first { it is T } as T
    }

    /** Opens the flexible USDT product from the product list, as a tap on its row does. */
    private fun flexibleDialog(): Pair<AppCompatActivity, View> {
        val act = products()
        act.findViewById<RecyclerView>(R.id.earn_rv_product_list).row(1).performClick()
        val v = act.frag<SubscribeFlexibleFrag>().requireView()
        // The dialog is ready once both the available amount and the seven-day figure have
        // arrived, so later typing is checked against loaded limits.
        TestServer.waitFor { v.text(R.id.earn_flex_detail_amount_num).endsWith(" USDT") && v.text(R.id.earn_fix_detail_coin_7_day_pay).isNotEmpty() }
        return act to v
    }

    @Test
    fun holdingsPageShowsTotalsAndRowsAndOpensTheOtherJobs() {
        signIn()
        hold("101", "500")
        hold("201", "100")
        val act = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        act.supportFragmentManager.beginTransaction().add(android.R.id.content, EarnHost()).commitNow()
        val earn = act.supportFragmentManager.fragments[0].childFragmentManager.fragments[0] as EarnFragment
        val v = earn.requireView()
        // The two holdings seeded above, 500 in product 101 and 100 in product 201, make up the
        // 600 USDT.
        TestServer.waitFor { v.text(R.id.earn_balance_amount) == "0.00923076" } // 600 USDT in BTC
        val tabs = earn.childFragmentManager.fragments.filterIsInstance<EarnHoldingTabFragment>() // all, flexible, fixed, promotions
        // With one holding in product 101 and one in 201, the first tab lists both, the next two
        // lists hold one each, and the last is empty.
        TestServer.waitFor { tabs.map { it.adapter?.dataCount } == listOf(2, 1, 1, 0) }
        val all = tabs[1]
        val row = (all.requireView() as RecyclerView).row(0)
        assertEquals("USDT", row.text(R.id.earn_item_coin_name))
        assertEquals("500", row.text(R.id.earn_item_coin_total_amount))
        row.performClick()
        // The detail screen is started straight from the tap, with no server answer in between, so
        // the intent is read without waiting.
        val detail = shadowOf(act).nextStartedActivity
        assertEquals(HoldingProductDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("flexible", detail.getStringExtra("arg_earn_type"))
        v.findViewById<View>(R.id.earn_buy_product).performClick()
        assertEquals(EarnProductActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        v.findViewById<View>(R.id.account_assets_history).performClick()
        assertEquals(EarnHistoryActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test
    fun subscribeFlexibleMovesSpotIntoTheHoldingAndShowsTheResult() {
        signIn()
        val (act, v) = flexibleDialog()
        assertEquals("USDT", act.findViewById<RecyclerView>(R.id.earn_rv_product_list).row(1).text(R.id.earn_product_item_tv_coin_name))
        v.findViewById<EditText>(R.id.earn_flex_detail_amount).setText("100")
        v.findViewById<View>(R.id.earn_flex_detail_agree).performClick()
        v.findViewById<View>(R.id.earn_flex_detail_btn_confirm).performClick()
        val next = started(act)
        // 1000 USDT credited at sign-in minus the 100 subscribed leaves 900 in spot.
        assertEquals("900", spot())
        assertEquals("100", holding("101")!!.amount.stripTrailingZeros().toPlainString())
        assertEquals(ProductTradeResultActivity::class.java.name, next.component!!.className)

        // The result page the subscription opens
        val result = Robolectric.buildActivity(ProductTradeResultActivity::class.java, next).setup().get()
        assertEquals("USDT " + result.getString(R.string.earn_flexible_savings), result.title)
        val rows = result.findViewById<ViewGroup>(R.id.earn_content_container)
        // The result page lays out one child view per row, and the first row holds the subscribed
        // amount.
        assertEquals(4, rows.childCount)
        assertEquals("100.0 USDT", rows.getChildAt(0).text(R.id.earn_tv_content))
        result.findViewById<View>(R.id.earn_tv_go_2_earn).performClick()
        val back = shadowOf(result).nextStartedActivity
        assertEquals(EarnProductActivity::class.java.name, back.component!!.className)
        // Going back to the products also closes the result page.
        assertTrue(result.isFinishing)
    }

    @Test
    fun subscribeRefusals() {
        signIn(usdt = "50")
        val (_, v) = flexibleDialog()
        val amount = v.findViewById<EditText>(R.id.earn_flex_detail_amount)
        amount.setText("20")
        amount.setText("60") // above the balance: the field keeps the last valid amount
        // The 60 typed after 20 is more than the 50 USDT credited, so the field falls back to the
        // 20.
        assertEquals("20", amount.text.toString())
        v.findViewById<View>(R.id.earn_flex_detail_btn_confirm).performClick() // agreement not ticked
        // The tap without the agreement ticked only raises a dialog, and no request is sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        v.findViewById<View>(R.id.earn_flex_detail_agree).performClick()
        amount.setText("5") // under the product's minimum of 10
        Thread.sleep(1100) // past the button's anti-shake window
        v.findViewById<View>(R.id.earn_flex_detail_btn_confirm).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("10 USDT"))
        TestServer.waitFor { true }
        // Neither refused tap moved funds: spot keeps the 50 credited and no holding exists in
        // product 101.
        assertEquals("50", spot())
        assertNull(holding("101"))
    }

    @Test
    fun aUserBelowTheNeededKycLevelGoesToTheSecurityGate() {
        // The user is seeded at KYC level 1, which this test expects to be below what the flexible
        // product requires.
        signIn(kyc = 1)
        val (act, v) = flexibleDialog()
        v.findViewById<EditText>(R.id.earn_flex_detail_amount).setText("100")
        v.findViewById<View>(R.id.earn_flex_detail_agree).performClick()
        v.findViewById<View>(R.id.earn_flex_detail_btn_confirm).performClick()
        assertEquals(SecurityTipsActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // The user is sent to the security screen before any subscription, so spot still holds all
        // 1000.
        assertEquals("1000", spot())
    }

    @Test
    fun subscribeFixedBuysWholeLots() {
        signIn()
        val act = products()
        val list = act.findViewById<RecyclerView>(R.id.earn_rv_product_list)
        // flexible header, USDT, BTC, fixed header, then USDT 30 days
        assertEquals("USDT", list.row(4).text(R.id.earn_product_item_tv_coin_name))
        list.row(4).performClick()
        val v = act.frag<SubscribeFixedFrag>().requireView()
        // The lot information is loaded before typing, so the lot limits apply to the values typed
        // below.
        TestServer.waitFor { v.text(R.id.earn_fixed_sell_amount_num).contains("10") }
        val lots = v.findViewById<EditText>(R.id.earn_fixed_sell_amount)
        lots.setText("2")
        lots.setText("11") // 1100 USDT, above the balance: refused
        assertEquals("2", lots.text.toString())
        // Two lots are shown as 200 USDT, so one lot is 100 USDT, and the 11 lots typed above
        // would need 1100, more than the 1000 credited.
        assertTrue(v.text(R.id.earn_fix_sell_amount_equal_btc).contains("200 USDT"))
        v.findViewById<View>(R.id.earn_fixed_sell_agree).performClick()
        v.findViewById<View>(R.id.earn_fixed_sell_btn_confirm).performClick()
        assertEquals("200 USDT", started(act).getStringExtra("trade_amount"))
        // The 200 USDT for two lots moves out of spot, leaving 800, and becomes the fixed holding.
        assertEquals("800", spot())
        assertEquals("200", holding("201")!!.amount.stripTrailingZeros().toPlainString())
    }

    @Test
    fun holdingDetailTogglesAutoSubscribeAndRedeems() {
        // Spot starts empty, so after the redemption spot holds exactly the amount redeemed.
        signIn(usdt = "0")
        val h = hold("101", "500")
        val intent = HoldingProductDetailActivity.createIntent(ctx(), "flexible", "3", "USDT", "101", false, h.id)
        val act = Robolectric.buildActivity(HoldingProductDetailActivity::class.java, intent).setup().get()
        val v = act.frag<FlexibleDetailFrag>().requireView()
        TestServer.waitFor { v.text(R.id.earn_flex_detail_coin_total_amount) == "500 USDT" }

        v.findViewById<View>(R.id.earn_flex_detail_auto_subscribe_container_cb).performClick()
        // Ticking auto-subscribe only asks first, and the server is changed once the dialog's
        // positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById<View>(com.albera.core.R.id.alert_positive).performClick()
        // `h` is the object held in `State`, so the change the server makes shows up here
        // directly.
        TestServer.waitFor { h.autoSubscribe == 1 }

        v.findViewById<View>(R.id.earn_flex_btn_redemption).performClick()
        val r = act.frag<RedeemFlexibleFrag>().requireView()
        assertTrue(r.text(R.id.earn_flex_detail_amount_num).contains("500 USDT"))
        r.findViewById<EditText>(R.id.earn_flex_detail_amount).setText("200")
        r.findViewById<View>(R.id.earn_flex_detail_agree).performClick()
        r.findViewById<View>(R.id.earn_flex_detail_btn_confirm).performClick()
        assertEquals(ProductTradeResultActivity::class.java.name, started(act).component!!.className)
        assertEquals("200", spot())
        // 500 held minus the 200 redeemed leaves 300 in the same holding.
        assertEquals("300", h.amount.stripTrailingZeros().toPlainString())
        TestServer.waitFor { v.text(R.id.earn_flex_detail_coin_total_amount) == "300 USDT" }
        // The second `FlexibleTabFragment` is the one taken as the redeemed-records list.
        val redeemed = act.frag<FlexibleDetailFrag>().childFragmentManager.fragments.filterIsInstance<FlexibleTabFragment>()[1]
        val records = redeemed.requireView().findViewById<LoadMoreRecyclerView>(com.albera.core.R.id.core_load_more_rv).recyclerView
        TestServer.waitFor {
            // The layout is redone on each check, because the record arrives after the first pass
            // and needs a new layout to get a bound row.
            records.measure(0, 0); records.layout(0, 0, 1000, 2000)
            records.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.earn_tv_amount)?.text == "200 USDT"
        }
    }

    @Test
    fun fixedHoldingDetailShowsLotsAndDates() {
        signIn()
        val h = hold("201", "300")
        val intent = HoldingProductDetailActivity.createIntent(ctx(), "fixed", "3", "USDT", "201", false, h.id)
        val act = Robolectric.buildActivity(HoldingProductDetailActivity::class.java, intent).setup().get()
        val v = act.frag<FixedDetailFrag>().requireView()
        // 300 USDT at 100 USDT per lot gives 3 lots, shown as "3 " followed by a unit.
        TestServer.waitFor { v.text(R.id.earn_fix_detail_total_lot).startsWith("3 ") }
        assertEquals("30 " + act.getString(R.string.account_earn_days), v.text(R.id.earn_fix_detail_duration))
    }

    @Test
    fun historyListsRecordsAndFilters() {
        signIn()
        hold("101", "100", record = true)
        // 1 BTC is credited before the BTC holding in product 102 is placed.
        StubServer.credit(account, "BTC", "1")
        hold("102", "0.5", record = true)
        val act = Robolectric.buildActivity(EarnHistoryActivity::class.java, Intent(ctx(), EarnHistoryActivity::class.java)).setup().get()
        val tab = act.frag<EarnHistoryTabFragment>()
        val list = tab.requireView().findViewById<LoadMoreRecyclerView>(com.albera.core.R.id.core_load_more_rv).recyclerView
        // Both seeded records, one USDT and one BTC, must be listed before the filter is applied.
        TestServer.waitFor { (list.adapter?.itemCount ?: 0) >= 2 }
        act.findViewById<View>(R.id.trading_crypto_ftv_filter).performClick()
        val dlg = act.frag<EarnHistoryFilterDialogFrag>()
        // the coin picker's answer, as AssetCoinsDepositActivity returns it
        val btc = synchronized(State) { State.market.coin("BTC")!!.id }
        // The dialog is handed the picked coin's id and name directly, with the request code it
        // checks, instead of starting the picker screen.
        dlg.onActivityResult(10000000, Activity.RESULT_OK, Intent().putExtra("result_coin_type", btc).putExtra("result_coin_name", "BTC"))
        assertEquals("BTC", dlg.requireView().text(R.id.earn_history_filter_tv_coin_name))
        dlg.requireView().findViewById<View>(R.id.earn_history_filter_tv_confirm).performClick()
        // Filtered to BTC, only the record for product 102 is left.
        TestServer.waitFor { list.adapter?.itemCount == 1 }
        assertEquals("BTC", list.row(0).text(R.id.earn_history_coin_name))
    }

    @Test
    fun historyDatePickerKeepsItsRangeWhenTheScreenIsRecreated() {
        signIn()
        val screen = Robolectric.buildActivity(EarnHistoryActivity::class.java, Intent(ctx(), EarnHistoryActivity::class.java)).setup()
        screen.get().findViewById<View>(R.id.trading_crypto_ftv_filter).performClick()
        screen.get().frag<EarnHistoryFilterDialogFrag>().requireView().findViewById<View>(R.id.earn_history_filter_tv_date_start).performClick()
        fun range(): Pair<Long, Long> {
            // Idling the main looper lets the date picker's dialog fragment be shown or restored
            // before it is looked up by its tag.
            shadowOf(Looper.getMainLooper()).idle()
            val picker = (screen.get().supportFragmentManager.findFragmentByTag("datePicker") as DialogFragment).dialog as DatePickerDialog
            return picker.datePicker.minDate to picker.datePicker.maxDate
        }
        val shown = range()
        screen.recreate()
        // The picker restored after the activity is recreated must keep the same minimum and
        // maximum dates as the one first shown.
        assertEquals(shown, range())
    }
}
