/*
 * Drives the assets screens end to end under Robolectric against a stub server. Each test seeds a
 * fresh account on StubServer and stores its session in UserSessionManager. It then opens real
 * activities, clicks their views, and checks both what the screens show and what State holds
 * afterwards. Loads and navigation finish asynchronously, so every helper polls with
 * TestServer.waitFor until its condition holds. Navigation is followed by taking the intent the
 * previous activity started and building the next activity from it, so each step depends on the
 * one before it having fired its start.
 */
package com.albera.bitmarket.biz.spot

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.albera.bitmarket.TestServer
import com.albera.bitmarket.biz.MainActivity
import com.albera.bitmarket.biz.account.assets.AssetsActivity
import com.albera.bitmarket.biz.account.assets.AssetsFragment2
import com.albera.bitmarket.biz.account.assets.FiatFragment
import com.albera.bitmarket.biz.account.assets.OverviewFragment
import com.albera.bitmarket.biz.SplashActivity
import com.albera.bitmarket.biz.account.security.AuthDialogFragment
import com.albera.bitmarket.biz.spot.deposit.DepositActivity
import com.albera.bitmarket.biz.spot.withdraw.WithdrawActivity
import com.albera.bitmarket.biz.trading.history.CryptoWithdrawDetailActivity
import com.albera.bitmarket.biz.trading.history.TradingCryptoHistoryActivity
import com.albera.bitmarket.biz.trading.history.TradingFiatHistoryActivity
import com.albera.bitmarket.biz.trading.history.TradingHistoryFilterDialogFrag
import com.albera.bitmarket.biz.trading.withdraw.AddressManagerActivity
import com.albera.bitmarket.ui.assects.activity.AddCoinAdrActivity
import com.albera.bitmarket.common.SystemIntegrityChecker
import com.albera.bitmarket.security.IsolatedService
import com.albera.bitmarket.security.IsolatedServiceBinder
import com.albera.core.model.DialogConfig
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.LoadMoreRecyclerView
import com.albera.core.widget.MultiInput
import com.alsavo.bitmarket.R
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.AssetsOps
import stubs.server.State
import stubs.server.StubServer
import stubs.server.s
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AssetsJobsTest {
    /**
     * A getter rather than a stored value, so every use reads the application Robolectric set up
     * for the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Made unique per test in setUp, so accounts seeded on the shared stub server never collide
     * between tests.
     */
    private lateinit var account: String

    /**
     * Set only by assetsTab; tests that never open the launcher leave it null.
     */
    private var mainScreen: ActivityController<MainActivity>? = null

    /** The assets tab is one shared instance that outlives the screen, as after a real close. */
    @After
    fun tearDown() {
        // Runs pause, stop and destroy in the order a real close takes; when mainScreen is null
        // the chain does nothing.
        mainScreen?.pause()?.stop()?.destroy()
    }

    @Before
    fun setUp() {
        TestServer.use()
        account = "assets${System.nanoTime()}@example.com"
    }

    /** A signed-in user at KYC level 2 with an e-mail (and, if asked, Google Authenticator), holding 0.5 BTC and 100 USDT in spot. */
    private fun signIn(google: Boolean = false) {
        // The user is seeded before any credit or bind, since those calls name the same account.
        StubServer.seedUser(account, "pw", kycLevel = 2)
        if (google) StubServer.bind(account, googleSecret = "JBFHX9CSUMMI2IFV")
        StubServer.credit(account, "BTC", "0.5")
        StubServer.credit(account, "USDT", "100")
        // Logs in under the State lock, and the resulting session's token and salt feed the stored
        // user below; the !! throws if seeding did not create the user.
        val s = synchronized(State) { State.login(State.findUser(account)!!, "") }
        // The session goes through DialogConfig's fields as they stand: the token in secondaryUrl,
        // the salt in primaryUrl, the account in iconUrl and message, and visible set only when
        // Google Authenticator was bound.
        UserSessionManager.setUser(DialogConfig().apply {
            secondaryUrl = s.token; primaryUrl = s.salt; iconUrl = account; title = "1"; spacing = 2
            label = "EMAIL"; message = account; enabled = true; visible = google
        })
    }

    /**
     * Strips trailing zeros before formatting, so an available 0.30000000 becomes "0.3", the form
     * the assertions use.
     */
    private fun spot(coin: String) = StubServer.balance(account, coin).available.stripTrailingZeros().toPlainString()

    /**
     * Throws when the stub market has no coin of that name.
     */
    private fun coinId(name: String) = State.market.coin(name)!!.id

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Peeking waits without consuming; nextStartedActivity then removes the intent, so two calls
     * return two successive starts.
     */
    private fun started(act: Activity): Intent {
        TestServer.waitFor { shadowOf(act).peekNextStartedActivity() != null }
        return shadowOf(act).nextStartedActivity
    }

    private fun RecyclerView.row(i: Int): View {
        // Waits for the adapter to hold position i, because rows arrive only after the server
        // answers.
        TestServer.waitFor { (adapter?.itemCount ?: 0) > i }
        // A 1000 by 20000 layout gives most rows a view holder; findViewHolderForAdapterPosition
        // returns null for positions that were never laid out.
        requestLayout(); measure(0, 0); layout(0, 0, 1000, 20000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Collects every TextView's text depth first, including EditText hints' hosts and nested rows,
     * so a row can be matched on any text it shows.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The last row of the list showing [text] (in the view [id], where given), once the list holds one. */
    private fun RecyclerView.rowWith(text: String, id: Int = 0): View {
        var found: View? = null
        TestServer.waitFor {
            // Layout is redone on every poll because the adapter may have gained rows since the
            // last pass.
            measure(0, 0); layout(0, 0, 1000, 20000)
            // With id 0, a row matches if any of its texts equals [text]; otherwise only the
            // TextView with that id must match exactly. lastOrNull picks the latest such row, for
            // example the second of two BTC rows.
            found = (0 until (adapter?.itemCount ?: 0)).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }.lastOrNull { if (id == 0) text in texts(it) else it.findViewById<TextView>(id)?.text?.toString() == text }
            found != null
        }
        return found!!
    }

    /**
     * Throws if the view lacks that id, which makes a wrong layout fail loudly.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Fills the MFA dialog with the e-mail code its own button asks for, and submits it. */
    private fun passMfa(fm: FragmentManager) {
        var dlg: AuthDialogFragment? = null
        // Polls until the dialog is attached under the tag "AuthDialogFragment" and its e-mail
        // input is visible. Before that point, the view or the input may not exist yet.
        TestServer.waitFor {
            dlg = fm.findFragmentByTag("AuthDialogFragment") as? AuthDialogFragment
            dlg?.view?.findViewById<View>(R.id.auth_dialog_email)?.visibility == View.VISIBLE
        }
        val input = dlg!!.requireView().findViewById<MultiInput>(R.id.auth_dialog_email)
        // Clicking the input's own text button makes the app request the e-mail code from the
        // server.
        input.findViewById<View>(R.id.multi_input_text).performClick()
        // The code is typed once the send has answered and its countdown runs, as a person would.
        TestServer.waitFor { !input.findViewById<View>(R.id.multi_input_text).isEnabled }
        // Reads the newest code the stub server issued for this account, so it must come after the
        // send has completed.
        input.getInput().setText(StubServer.lastCode(account))
        dlg!!.requireView().findViewById<View>(R.id.auth_dialog_submit).performClick()
    }

    /** Starts the launcher as the system does (providers, the isolated service's binder) and opens the assets tab. */
    private fun assetsTab(): AssetsFragment2 {
        // Starts the Firebase provider as the system would before any activity runs.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Robolectric answers bindService for IsolatedService with this binder; without it, the
        // bind from the launcher finds no service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, IsolatedService::class.java), IsolatedServiceBinder())
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Resolves the launcher activity through the package manager and takes the first match, as
        // a home screen would.
        launch.setClassName(app, app.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        shadowOf(splash.mainLooper).idle()
        // The rooted alert appears only when the check reports root; its positive button lets
        // startup continue.
        if (SystemIntegrityChecker.isRooted()) ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_positive).performClick()
        var next: Intent? = null
        // Each poll advances the splash looper by 10 ms, so delayed posts fire, until the splash
        // has started its next activity.
        TestServer.waitFor { shadowOf(splash.mainLooper).idleFor(Duration.ofMillis(10)); next = shadowOf(splash).nextStartedActivity; next != null }
        // The controller is kept in mainScreen so tearDown can close it.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().also { mainScreen = it }.get()
        main.findViewById<View>(R.id.main_tab_assets).performClick()
        shadowOf(main.mainLooper).idle()
        // Returns the shared static instance, the one the tab click showed.
        return AssetsFragment2.instance
    }

    // ---- assets tab and a spot coin's detail ----

    @Test
    fun assetsTabShowsTotalsAndSpotBalancesWithHideZeroAndSearch() {
        signIn()
        val assets = assetsTab()
        val overview = assets.childFragmentManager.fragments.first { it is OverviewFragment }.requireView()
        val list = assets.childFragmentManager.fragments.first { it is SpotFragment }.requireView().findViewById<RecyclerView>(R.id.assets_icons)
        // The expected total comes from AssetsOps under the State lock, formatted by s like the
        // screen's value.
        val total = synchronized(State) { AssetsOps.total(State.findUser(account)!!, "spot", null).first.s }
        // BTC's row must show the full 0.5 credited in signIn.
        assertEquals("0.5", list.rowWith("BTC", R.id.spot_coin_name).text(R.id.spot_balance))
        TestServer.waitFor { overview.text(R.id.account_assets_total_balance) == total }
        // Row 0 acts as a header: it carries the total, the hide-small switch and the search box.
        assertEquals(total, list.row(0).text(R.id.spot_balances_btc))
        val all = list.adapter!!.itemCount
        list.row(0).findViewById<View>(R.id.spot_hide_small_label_masker).performClick()
        // After hiding small balances, three items remain: the header row plus BTC and USDT, the
        // only coins credited.
        assertEquals(3, list.adapter!!.itemCount)
        list.row(0).findViewById<EditText>(R.id.account_assets_spot_ed_search).setText("us")
        // Searching "us" leaves the header and USDT, which is why USDT sits at position 1.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("USDT", list.row(1).text(R.id.spot_coin_name))
        assertTrue(all > 3)
    }

    @Test
    fun spotRowOpensTheCoinDetailWithItsBalancesAndButtons() {
        signIn(google = true)
        val assets = assetsTab()
        val list = assets.childFragmentManager.fragments.first { it is SpotFragment }.requireView().findViewById<RecyclerView>(R.id.assets_icons)
        list.rowWith("BTC", R.id.spot_coin_name).performClick()
        // The detail screen is built from the intent the assets activity started when the BTC row
        // was clicked.
        val detail = open(SpotAssetsDetailActivity::class.java, started(assets.requireActivity()))
        assertEquals("BTC", detail.text(R.id.account_assets_spot_coin_name))
        assertEquals("0.5", detail.text(R.id.account_assets_total_balance))
        detail.findViewById<View>(R.id.account_assets_spot_detail_deposit).performClick()
        val choose = started(detail)
        assertEquals(AddressChooseActivity::class.java.name, choose.component!!.className)
        // A missing extra reads as the default 0 and fails the comparison.
        assertEquals(coinId("BTC"), choose.getIntExtra("key_coin_type", 0))
        detail.findViewById<View>(R.id.account_assets_spot_detail_withdraw).performClick()
        assertEquals(WithdrawActivity::class.java.name, started(detail).component!!.className)
    }

    @Test
    fun assetsScreenKeepsOneAssetsPageWhenRecreated() {
        signIn()
        val screen = Robolectric.buildActivity(AssetsActivity::class.java).setup()
        // recreate() restores the saved fragments and runs onCreate again; the count of 1 catches
        // a second page added on top of the restored one.
        screen.recreate()
        shadowOf(screen.get().mainLooper).idle()
        assertEquals(1, screen.get().supportFragmentManager.fragments.count { it is AssetsFragment2 })
    }

    // ---- coin picker and deposit address ----

    private fun picker(type: Int) = open(AssetCoinsDepositActivity::class.java, Intent(app, AssetCoinsDepositActivity::class.java).putExtra("key_type", type))

    @Test
    fun pickerLeadsToNetworkChoiceAndDepositAddressWithQrAndMemo() {
        signIn()
        // The key_type extra sets the picker's mode; with this value, choosing a coin leads to
        // AddressChooseActivity.
        val pick = picker(161)
        pick.findViewById<RecyclerView>(R.id.coins_coin_recycler_view).rowWith("XRP").performClick()
        val choose = open(AddressChooseActivity::class.java, started(pick))
        var sheet: android.app.Dialog? = null
        // The network sheet is a dialog shown after a load, so the latest dialog is polled until
        // it is showing.
        TestServer.waitFor { sheet = ShadowDialog.getLatestDialog(); sheet?.isShowing == true }
        // Selects the XRP network row; confirm then starts DepositActivity.
        sheet!!.findViewById<RecyclerView>(R.id.address_choose_list_rv).rowWith("XRP").findViewById<View>(R.id.address_choose_list_item_rl).performClick()
        sheet!!.findViewById<View>(R.id.address_choose_list_confirm).performClick()
        val deposit = open(DepositActivity::class.java, started(choose))
        val c = State.market.coin("XRP")!!
        val u = synchronized(State) { State.findUser(account)!! }
        // The address shown must equal the one AssetsOps derives for this user, coin and network.
        TestServer.waitFor { deposit.text(R.id.deposit_address) == AssetsOps.depositAddress(u, c, "XRP") }
        assertEquals("XRP", deposit.text(R.id.address_choose_network_tv))
        assertEquals(AssetsOps.memo(u, c), deposit.text(R.id.address_choose_memo_tv))
        // The cast throws unless the QR view holds a BitmapDrawable; the bitmap must also be
        // present.
        assertNotNull((deposit.findViewById<ImageView>(R.id.deposit_qr).drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun withdrawPickerOpensTheWithdrawScreen() {
        signIn()
        // With this key_type, choosing a coin goes straight to WithdrawActivity.
        val pick = picker(162)
        pick.findViewById<RecyclerView>(R.id.coins_coin_recycler_view).rowWith("BTC").performClick()
        val next = started(pick)
        assertEquals(WithdrawActivity::class.java.name, next.component!!.className)
        assertEquals(coinId("BTC"), next.getIntExtra("key_coin_id", 0))
    }

    // ---- withdraw ----

    private val address = "bc1q" + "7".repeat(38)

    private fun withdraw(): WithdrawActivity {
        val w = open(WithdrawActivity::class.java, Intent(app, WithdrawActivity::class.java).putExtra("key_coin_id", coinId("BTC")).putExtra("key_coin_name", "BTC"))
        // Both the available balance and the network label must be loaded before typing; otherwise
        // fill would race those loads.
        TestServer.waitFor { w.text(R.id.spot_withdraw_available).isNotEmpty() && w.text(R.id.spot_withdraw_network_nav) == "BTC" }
        return w
    }

    /** Types the address, then the amount; leaving the address field has the server check it. */
    private fun WithdrawActivity.fill(address: String, amount: String) {
        // The address field takes focus first, so moving focus away in the next step counts as
        // leaving it.
        findViewById<EditText>(R.id.spot_withdraw_address).apply { requestFocus(); setText(address) }
        findViewById<EditText>(R.id.spot_withdraw_amount).requestFocus()
        // The last recorded request must be the address check, proving that the blur fired it.
        TestServer.waitFor { synchronized(State) { StubServer.requests.lastOrNull() } == "GET asset/account/check/withdrawlAddr" }
        // Three rounds of 200 ms sleeps and main-looper idles let the check's answer post back
        // before the amount is typed.
        repeat(3) { Thread.sleep(200); shadowOf(mainLooper).idle() }
        findViewById<EditText>(R.id.spot_withdraw_amount).setText(amount)
    }

    @Test
    fun withdrawSendsAfterMfaAndTheServerMovesTheBalance() {
        signIn()
        val w = withdraw()
        w.fill(address, "0.2")
        // An alpha of 1 is how the submit button looks when the form is accepted.
        assertEquals(1f, w.findViewById<View>(R.id.spot_withdraw_submit).alpha)
        w.findViewById<View>(R.id.spot_withdraw_submit).performClick()
        // Submit opens an order summary dialog that echoes the address.
        val order = ShadowDialog.getLatestDialog()
        assertEquals(address, order.findViewById<TextView>(R.id.spot_withdraw_order_address).text.toString())
        order.findViewById<View>(R.id.spot_withdraw_confirm).performClick()
        // The withdrawal is sent only after MFA; passMfa finds the dialog in the activity's
        // fragment manager.
        passMfa(w.supportFragmentManager)
        val detail = started(w)
        assertEquals(CryptoWithdrawDetailActivity::class.java.name, detail.component!!.className)
        // The stub server moved the balance: 0.5 minus 0.2 leaves 0.3 available.
        assertEquals("0.3", spot("BTC"))
        // compareTo ignores scale, so a bill stored as 0.20 still matches 0.2; the op code 2 is
        // the one this check expects.
        assertTrue(synchronized(State) { State.bills.any { it.op == 2 && it.address == address && it.amount.compareTo("0.2".toBigDecimal()) == 0 } })
    }

    @Test
    fun withdrawRefusesAnAmountAboveTheBalanceAndAnAddressTheServerRejects() {
        signIn()
        val w = withdraw()
        // "5" exceeds the 0.5 BTC balance, and the address fails the server check.
        w.fill("bad-address!", "5")
        // The amount error is checked at once, while the address error waits for the server's
        // answer.
        assertEquals(View.VISIBLE, w.findViewById<View>(R.id.spot_withdraw_amount_error).visibility)
        TestServer.waitFor { w.findViewById<View>(R.id.spot_withdraw_address_error).visibility == View.VISIBLE }
        // Recording the dialog count lets the next assertion show that submit opened no order
        // dialog.
        val dialogs = ShadowDialog.getShownDialogs().size
        w.findViewById<View>(R.id.spot_withdraw_submit).performClick()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        // The balance is still the full 0.5, so nothing was sent.
        assertEquals("0.5", spot("BTC"))
    }

    // ---- address book ----

    @Test
    fun addressBookAddsWithMfaListsAndDeletes() {
        signIn()
        val w = withdraw()
        w.findViewById<View>(R.id.spot_withdraw_address_edit).performClick()
        // The edit button next to the address opens the address book.
        val book = open(AddressManagerActivity::class.java, started(w))
        book.findViewById<View>(R.id.address_manage_add).performClick()
        val add = open(AddCoinAdrActivity::class.java, started(book))
        add.findViewById<EditText>(R.id.ed_addr).setText(address)
        add.findViewById<EditText>(R.id.ed_remark).setText("cold")
        add.findViewById<View>(R.id.btn_submit).performClick()
        passMfa(add.supportFragmentManager)
        // AddCoinAdrActivity finishes only after MFA passes and the server has stored the address.
        TestServer.waitFor { add.isFinishing }
        assertEquals(1, synchronized(State) { State.addresses.count { it.address == address } })
        // Robolectric does not deliver results between activities, so the add screen's result is
        // handed to the book by hand.
        shadowOf(book).receiveResult(shadowOf(book).nextStartedActivityForResult.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        val rows = book.findViewById<LinearLayout>(R.id.address_manage_container)
        TestServer.waitFor { rows.childCount == 1 }
        // Row 0 shows the remark "cold" entered on the add screen.
        assertEquals("cold", rows.getChildAt(0).text(R.id.address_manage_mark))
        // A long click asks to delete the row; the positive button confirms it.
        rows.getChildAt(0).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_positive).performClick()
        // The book reloads after the delete; a reload still out would land on the next test's session.
        TestServer.waitFor { synchronized(State) { State.addresses.none { it.address == address } } && rows.childCount == 0 }
    }

    // ---- crypto history ----

    @Test
    fun cryptoHistoryListsDepositsFromTheServer() {
        signIn()
        // The deposit is recorded before the screen opens, so the first load already includes it.
        StubServer.deposit(account, "BTC", "0.25")
        val h = open(TradingCryptoHistoryActivity::class.java, Intent(app, TradingCryptoHistoryActivity::class.java))
        // Page 0 of the pager holds the deposit list.
        val page = (h.findViewById<ViewPager>(R.id.trading_crypto_dw_pager).adapter as FragmentPagerAdapter).getItem(0)
        val rows = page.requireView().findViewById<LoadMoreRecyclerView>(R.id.trading_history_load_list).recyclerView
        // Some text in the BTC row must read exactly "0.25".
        assertTrue("0.25" in texts(rows.rowWith("BTC")))
    }

    @Test
    fun cryptoHistoryFilterReloadsTheShownPageAfterTheScreenIsRecreated() {
        signIn()
        StubServer.deposit(account, "BTC", "0.25")
        val screen = Robolectric.buildActivity(TradingCryptoHistoryActivity::class.java, Intent(app, TradingCryptoHistoryActivity::class.java)).setup()
        screen.recreate()
        val h = screen.get()
        // After recreate, the restored page is found by the tag FragmentPagerAdapter gives it:
        // view id and position.
        val page = h.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.trading_crypto_dw_pager}:0")!!
        val rows = page.requireView().findViewById<LoadMoreRecyclerView>(R.id.trading_history_load_list).recyclerView
        // The restored page must still load the earlier deposit.
        assertTrue("0.25" in texts(rows.rowWith("BTC")))
        // This deposit is made after the list has loaded, so only a reload can show it.
        StubServer.deposit(account, "BTC", "0.125")
        h.findViewById<View>(R.id.trading_crypto_ftv_filter).performClick()
        var filter: TradingHistoryFilterDialogFrag? = null
        // Polls until the filter dialog is attached and its view exists.
        TestServer.waitFor { filter = h.supportFragmentManager.fragments.filterIsInstance<TradingHistoryFilterDialogFrag>().firstOrNull(); filter?.view != null }
        filter!!.requireView().findViewById<View>(R.id.trading_fiat_history_filter_tv_confirm).performClick()
        // The deposit made since appears only through the filter's reload of the page shown.
        assertEquals("BTC", rows.rowWith("0.125").text(R.id.trading_dw_symbol_name))
    }

    // ---- fiat page and its history ----

    @Test
    fun fiatPageListsTheFiatWalletsAndItsHistoryListsBuyOrders() {
        signIn()
        // Credits 40 USDT to the fiat wallet rather than spot.
        StubServer.credit(account, "USDT", "40", "fiat")
        // The stub endpoint creates a fiat buy order worth 300 and returns its id as text.
        val id = TestServer.hand("POST", "stub/fiat-order?account=$account&coin=USDT&fiatAmount=300").toLong()
        // The expected history text is the order's coin amount, formatted by s.
        val amount = synchronized(State) { State.fiatOrders.first { it.id == id }.coinAmount.s }
        val assets = assetsTab()
        val list = assets.childFragmentManager.fragments.first { it is FiatFragment }.requireView().findViewById<RecyclerView>(R.id.account_assets_fiat_rv_container)
        // The fiat row shows the wallet total, not only the available part, formatted the same way
        // as spot.
        val fiat = StubServer.balance(account, "USDT", "fiat").total.stripTrailingZeros().toPlainString()
        assertEquals(fiat, list.rowWith("USDT", R.id.flat_coin_name).text(R.id.flat_balance))
        // The history button in row 0 opens TradingFiatHistoryActivity from the assets activity.
        list.row(0).findViewById<View>(R.id.account_assets_history).performClick()
        val h = open(TradingFiatHistoryActivity::class.java, started(assets.requireActivity()))
        val page = (h.findViewById<ViewPager>(R.id.trading_fiat_dw_pager).adapter as FragmentPagerAdapter).getItem(0)
        val rows = page.requireView().findViewById<LoadMoreRecyclerView>(R.id.trading_history_load_list).recyclerView
        // The USDT row in page 0 must show the buy order's coin amount.
        assertTrue(amount in texts(rows.rowWith("USDT")))
    }
}
