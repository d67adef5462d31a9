/*
 * Covers the market side of the app on Robolectric against the stub server: the home tab, the area
 * lists and their sorting, favourites signed out and signed in, the suggestions page,
 * trade-mapping refreshes, pair detail with sharing and the pair picker, search, and price alerts.
 * Each test hosts a real fragment in a bare `AppCompatActivity` or opens real activities through
 * `open`, which records every controller so `tearDown` can pause, stop and destroy them after the
 * test. `setUp` also empties the trade areas held by `MarketDataManager`, so every test starts
 * without them and loads them through the app. Server data is read and changed only inside
 * `synchronized(State)`. Screens that need live prices go through `openDetail`, which waits for
 * the mappings to load and the socket to answer before starting the detail.
 */
package com.albera.bitmarket.biz.market

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.albera.bitmarket.biz.market.data.MarketDataManager
import com.albera.bitmarket.biz.market.data.Provider
import com.albera.bitmarket.biz.trading.exchange.ExchangeActivity
import com.albera.bitmarket.widget.DepthView
import com.albera.bitmarket.widget.InteractiveKLineLayout
import com.albera.core.config.ApiEndpoints
import com.albera.core.network.ws.ResponseListener
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.network.ws.WsResponse
import com.albera.core.event.LiveDataBus
import com.albera.bitmarket.biz.market.pairs.MarketFragment
import com.albera.bitmarket.biz.market.pairs.MarketListFragment
import com.albera.bitmarket.biz.market.pairs.MarketSpotFragment
import com.albera.bitmarket.biz.market.pairs.PairSelectActivity
import com.albera.bitmarket.biz.market.pairs.RecCoinsFragment
import com.albera.bitmarket.biz.market.remind.AddRemindActivity
import com.albera.bitmarket.biz.market.remind.RemindListActivity
import com.albera.core.widget.LoadMoreRecyclerView
import com.albera.bitmarket.biz.market.search.SearchActivity
import com.albera.core.model.DialogConfig
import com.albera.core.util.UserSessionManager
import com.albera.bitmarket.TestServer
import com.albera.bitmarket.biz.market.detail.DetailActivity
import com.albera.bitmarket.biz.market.home.HomeFragment
import com.albera.bitmarket.widget.ThousandsView
import com.alsavo.bitmarket.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import stubs.server.State
import stubs.server.StubServer
import stubs.server.User

@RunWith(RobolectricTestRunner::class)
class MarketJobsTest {

    @Before
    fun setUp() {
        TestServer.use()
        // The home refresh test depends on this: with no areas present, its pull must load them.
        MarketDataManager.getInstance().tradeAreas.clear()
    }

    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() {
        // Each screen opened during the test has its lifecycle ended here, so none carries on into
        // the next test.
        opened.forEach { it.pause().stop().destroy() }
    }

    private fun <A : Activity> open(type: Class<A>, intent: Intent? = null): ActivityController<A> =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }

    /** Hosts a tab fragment the way MainActivity adds it to its container. */
    private fun <T : Fragment> host(fragment: T): AppCompatActivity {
        val activity = open(AppCompatActivity::class.java).get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment, fragment.javaClass.simpleName).commitNow()
        return activity
    }

    /** Signs [account] in as the login flow leaves it: a server session and the user the app keeps. */
    private fun signIn(account: String): User {
        StubServer.seedUser(account, "pw")
        val u = synchronized(State) { State.findUser(account)!! }
        val session = synchronized(State) { State.login(u, "test") }
        // The session user holds the user id in `subtitle`, the token in `secondaryUrl` and the
        // salt in `primaryUrl`.
        UserSessionManager.setUser(DialogConfig().apply { subtitle = "${u.id}"; secondaryUrl = session.token; primaryUrl = session.salt })
        return u
    }

    private fun rows(list: MarketListFragment): List<String> {
        val recycler = list.requireView().findViewById<RecyclerView>(R.id.market_pairs)
        // Only rows the RecyclerView has laid out as children are read, so the list shows what is
        // on screen, not the adapter's whole data.
        return (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.market_symbol).text.toString() }
    }

    private fun page(market: MarketFragment, position: Int): MarketListFragment {
        val spot = market.childFragmentManager.fragments.filterIsInstance<MarketSpotFragment>().single()
        var found: MarketListFragment? = null
        TestServer.waitFor {
            found = spot.childFragmentManager.fragments.filterIsInstance<MarketListFragment>()
                .firstOrNull { it.requireArguments().getInt("key_position") == position && it.view != null }
            found != null
        }
        // The lists the page sorts and edits are no longer replaced once the tab's mapping refresh has ended.
        TestServer.awaitMappings()
        return found!!
    }

    @Test
    fun homeShowsBannersHotPairsAndLivePrices() {
        val home = HomeFragment()
        var drawer: DrawerLayout? = null
        home.setDrawerCallback { drawer = it }
        val activity = host(home)
        val view = home.requireView()
        // The header must show the stub's current price for pair 53 before the test goes on.
        TestServer.waitFor { view.findViewById<ThousandsView>(R.id.home_btc_price).text.toString() == StubServer.price(53) }
        TestServer.waitFor { view.findViewById<android.view.ViewGroup>(R.id.home_list_container)?.childCount == 5 }
        val firstRow = view.findViewById<android.view.ViewGroup>(R.id.home_list_container).getChildAt(0)
        assertEquals("BTC/USDT", firstRow.findViewById<TextView>(R.id.home_list_item_symbol_name).text.toString())

        StubServer.setPrice(53, "66000")
        // Changing the stub price must reach the header with no new request from the test, through
        // the live price feed.
        TestServer.waitFor { view.findViewById<ThousandsView>(R.id.home_btc_price).text.toString() == StubServer.price(53) }

        // The drawer MainActivity wires is the one the layout holds, with its entries.
        assertTrue(drawer === view.findViewById<DrawerLayout>(R.id.home_drawer))
        assertTrue(drawer!!.findViewById<TextView>(R.id.home_nav_setting) != null)
        view.findViewById<TextView>(R.id.home_eth_pair).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, next.component!!.className)
        // The ETH shortcut opens the detail for pair 55.
        assertEquals(55, next.getIntExtra("key_symbol_id", 0))
    }

    @Test
    fun homePulledWithNoTradeAreasLoadsThemAndStopsTheSpinner() {
        val home = HomeFragment()
        host(home)
        // The areas were cleared in setUp; a pull loads them along with the banners, widgets and notices.
        val refresh = home.requireView().findViewById<SwipeRefreshLayout>(R.id.home_page_refresh)
        // `SwipeRefreshLayout` offers no public way to fire its listener, so the private field is
        // read and the listener is called as a pull would.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The spinner is on as soon as the pull starts, and it must go off once the loads have
        // answered.
        assertTrue(refresh.isRefreshing)
        TestServer.waitFor { !refresh.isRefreshing }
        assertTrue(MarketDataManager.getInstance().tradeAreas.isNotEmpty())
    }

    @Test
    fun marketListsShowTheAreasPairsAndSortThem() {
        val market = MarketFragment()
        host(market)
        val usdt = page(market, 1)
        TestServer.waitFor { rows(usdt).size > 2 }
        assertTrue(rows(usdt).containsAll(listOf("BTC/USDT", "ETH/USDT", "DOGE/USDT")))
        // The first tap on a column sorts it high to low, the next one low to high.
        val sort = market.requireView().findViewById<View>(R.id.sort_price)
        sort.performClick()
        // With highest price first, BTC/USDT leads; the second tap reverses the order and
        // SHIB/USDT leads.
        TestServer.waitFor { rows(usdt).first() == "BTC/USDT" }
        sort.performClick()
        TestServer.waitFor { rows(usdt).first() == "SHIB/USDT" }
        market.requireView().findViewById<View>(R.id.market_search).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(market.requireActivity()).nextStartedActivity.component!!.className)
    }

    @Test
    fun favouritesStayOnTheDeviceSignedOutAndOnTheServerSignedIn() {
        val market = MarketFragment()
        host(market)
        page(market, 1)
        // The first area page has loaded, and the pager is then moved to the Collection page at
        // position 0.
        market.requireView().findViewById<ViewPager>(R.id.market_spot_pager).currentItem = 0
        // With no favourites the page offers suggestions; signed out, adding them needs no server.
        val favourites = page(market, 0)
        TestServer.waitFor { favourites.childFragmentManager.findFragmentByTag("tag_recommend_fragment")?.view != null }
        favourites.childFragmentManager.findFragmentByTag("tag_recommend_fragment")!!.requireView()
            .findViewById<View>(R.id.spot_rec_add_selected).performClick()
        TestServer.waitFor { rows(favourites).contains("BTC/USDT") }
        // Removed one by one with a long press, the last one gone empties the list and brings the suggestions back.
        val pairs = favourites.requireView().findViewById<RecyclerView>(R.id.market_pairs)
        repeat(pairs.adapter!!.itemCount) {
            // Each removal is awaited by its toast and a settled layout before the next one, so
            // `getChildAt(0)` is always the current first row.
            val toasts = ShadowToast.shownToastCount()
            pairs.getChildAt(0).performLongClick()
            // The popup shown by the long press is acted on by clicking its content view.
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.performClick()
            TestServer.waitFor { ShadowToast.shownToastCount() > toasts && !pairs.isLayoutRequested }
        }
        assertEquals(emptyList<String>(), rows(favourites))
        assertEquals(View.VISIBLE, favourites.requireView().findViewById<View>(R.id.market_container).visibility)

        // Signed in, the favourites come from the server, and a long press on a pair adds it there.
        val user = signIn("favourites@example.com")
        // The server favourites are set directly, and the login event then makes the page load
        // them instead of the ones kept on the device.
        synchronized(State) { user.favourites[61] = "XRP/USDT" }
        LiveDataBus.getInstance().getChannel("event_key_login_success").postValue(true)
        TestServer.waitFor { rows(favourites) == listOf("XRP/USDT") }
        val usdt = page(market, 1)
        val recycler = usdt.requireView().findViewById<RecyclerView>(R.id.market_pairs)
        recycler.getChildAt(0).performLongClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.performClick()
        // The long press on the first USDT row has to add pair 53 to this user's favourites on the
        // server.
        TestServer.waitFor { synchronized(State) { user.favourites.containsKey(53) } }
    }

    @Test
    fun eachSuggestionsPageStartsWithEveryPairChosen() {
        val checked = { page: RecCoinsFragment -> page.requireView().findViewById<View>(R.id.spot_rec_btc).findViewById<View>(R.id.rec_coins_checked).visibility }
        val first = RecCoinsFragment()
        host(first)
        // Tapping BTC on the first page hides its tick, while a page made afterwards still shows
        // it ticked.
        first.requireView().findViewById<View>(R.id.spot_rec_btc).performClick()
        assertEquals(View.GONE, checked(first))
        val next = RecCoinsFragment()
        host(next)
        assertEquals(View.VISIBLE, checked(next))
    }

    @Test
    fun theCollectionPageRefreshedWhileAwayComesBackWithItsSuggestions() {
        val market = MarketFragment()
        host(market)
        page(market, 1)
        // With no favourites the Collection page, beside the first area, offers suggestions.
        val favourites = page(market, 0)
        val suggestions = { favourites.childFragmentManager.findFragmentByTag("tag_recommend_fragment")?.view != null }
        // The suggestions must be up before the page is left, so the second wait shows that they
        // came back.
        TestServer.waitFor(done = suggestions)
        // The BTC area takes the Collection page's view; a sort meanwhile flags that page to refresh when shown.
        val pager = market.requireView().findViewById<ViewPager>(R.id.market_spot_pager)
        pager.currentItem = 2
        market.requireView().findViewById<View>(R.id.sort_price).performClick()
        pager.currentItem = 0
        TestServer.waitFor(done = suggestions)
    }

    // A refresh answers before it writes its snapshot, and a call made until then is dropped: the tests call again until one runs.
    @Test
    fun aRefreshWhoseCallerSortsTheListsAtOnceLetsTheNextRefreshRun() {
        val answered = java.util.concurrent.atomic.AtomicBoolean()
        Provider.instance.refreshTradeMappings({ answered.set(true) }, "Favorites")
        // The test spins until the first refresh has answered, so the sorting below starts after
        // the answer.
        while (!answered.get()) Thread.yield()
        // As the market tab does with the answer: it sorts the areas' lists in place.
        val end = System.currentTimeMillis() + 300
        // For 300 ms the area lists are sorted in place over and over, overlapping the refresh's
        // snapshot write.
        while (System.currentTimeMillis() < end) MarketDataManager.getInstance().tradeAreas.forEach { area -> area.mappingList.sortBy { it.symbol } }
        var again = false
        TestServer.waitFor {
            // A new refresh is asked for only until one reports true, since a call made while the
            // last refresh is still running is dropped.
            if (!again) Provider.instance.refreshTradeMappings({ again = it }, "Favorites")
            again
        }
    }

    @Test
    fun aMappingRefreshThatCannotReachTheServerAnswersAndLetsTheNextOneRun() {
        var first: Boolean? = null
        try {
            // Nothing listens on port 1: the request fails with a network error.
            ApiEndpoints.apiUrl = "http://127.0.0.1:1"
            Provider.instance.refreshTradeMappings({ first = it }, "Favorites")
            TestServer.waitFor { first != null }
        } finally {
            // The address is put back even if the wait fails, so later tests still reach the stub
            // server.
            ApiEndpoints.apiUrl = TestServer.url
        }
        // A refresh that fails still answers, and it answers false.
        assertEquals(false, first)
        var again = false
        TestServer.waitFor {
            // After the failure a new refresh must be able to run and answer true.
            if (!again) Provider.instance.refreshTradeMappings({ again = it }, "Favorites")
            again
        }
    }

    /** Opens a pair's detail as its callers do, once the start screen has loaded the trade mappings and the home tab's market socket is up. */
    private fun openDetail(symbol: Int, name: String): ActivityController<DetailActivity> {
        var loaded = false
        var up = false
        // `up` stays true once a "connected" answer has been seen, even if other socket messages
        // come after it.
        val greeting = object : ResponseListener { override fun onResponse(response: WsResponse) { up = up || response.getString("subscribe") == "connected" } }
        Provider.instance.refreshTradeMappings({ loaded = it }, "Favorites")
        WebSocketClient.getInstance().run { addListener(greeting); connect(65521, ApiEndpoints.wsUrl) }
        // The detail is started only once the mappings are loaded and the socket has answered, as
        // the callers see it.
        TestServer.waitFor { loaded && up }
        // The greeting listener is removed so it does not stay on the shared socket client for
        // later tests.
        WebSocketClient.getInstance().removeListener(greeting)
        val caller = open(AppCompatActivity::class.java).get()
        DetailActivity.start(caller, symbol, name)
        // The detail is built from the intent `DetailActivity.start` actually sent, so it gets the
        // extras its callers pass.
        return open(DetailActivity::class.java, shadowOf(caller).nextStartedActivity)
    }

    @Test
    fun pairDetailShowsTickerKlineDepthAndTrades() {
        val controller = openDetail(53, "BTC/USDT")
        val detail = controller.get()
        // The header shows the last trade's price; the ticker fills the rest.
        val lastTrade = synchronized(State) { State.trades[53]!!.last().price.toPlainString() }
        TestServer.waitFor { detail.findViewById<TextView>(R.id.detail_price).text.toString() == lastTrade }
        assertEquals("65800", detail.findViewById<TextView>(R.id.detail_high).text.toString())
        val kline = detail.supportFragmentManager.findFragmentByTag("KLineFragment")!!
            .childFragmentManager.findFragmentByTag("KlineViewFragment")!!
        val chart = kline.requireView().findViewById<InteractiveKLineLayout>(R.id.kline_layout)
        // The chart must hold more than ten entries, so candles have been drawn and not only set
        // up.
        TestServer.waitFor { chart.kLineView.render.entrySet.entryList.size > 10 }
        TestServer.waitFor { detail.findViewById<DepthView>(R.id.depth_buy).findViewById<TextView>(R.id.depth_start_label)?.text?.isNotEmpty() == true }
        TestServer.waitFor { detail.findViewById<ViewGroup>(R.id.complete_container).childCount > 0 }

        StubServer.setPrice(53, "61000")
        // Dropping the stub price to 61000 must turn the change figure negative.
        TestServer.waitFor { detail.findViewById<TextView>(R.id.detail_price_change).text.startsWith("-") }

        detail.findViewById<View>(R.id.kline_full_screen).performClick()
        // The full-screen button only asks for landscape; the rotation itself is applied below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.requestedOrientation)
        // The system turns its own configuration (not the screen's, which carries the app's chosen language).
        val land = Configuration(detail.application.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        controller.configurationChange(land)
        // After the turn, the landscape chart header must still name the pair.
        TestServer.waitFor { detail.findViewById<TextView>(R.id.kline_trade_pair)?.text == "BTC/USDT" }

        detail.findViewById<View>(R.id.detail_buy).performClick()
        val trade = shadowOf(detail).nextStartedActivity
        assertEquals(ExchangeActivity::class.java.name, trade.component!!.className)
        assertEquals(53, trade.getIntExtra("key_symbol_id", 0))
        // Opening the trade screen from Buy also closes the detail.
        assertTrue(detail.isFinishing)
    }

    @Test
    fun shareComposesTheScreenIntoAPictureForTheChosenTarget() {
        val app = RuntimeEnvironment.getApplication()
        // The storage permission is granted and the Telegram package installed, so saving the
        // picture and the Telegram target are both available.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "org.telegram.messenger" })
        // The device's picture store takes the picture a share target is handed.
        val picture = ByteArrayOutputStream()
        val pictureUri = Uri.parse("content://media/external/images/media/1")
        // What the app writes to this picture address is collected in `picture`, so the bytes it
        // saved can be checked.
        shadowOf(app.contentResolver).registerOutputStream(pictureUri, picture)
        val detail = openDetail(53, "BTC/USDT").get()
        detail.findViewById<View>(R.id.detail_share).performClick()
        TestServer.waitFor { detail.supportFragmentManager.findFragmentByTag("DetailShareFragment")?.view != null }
        val share = detail.supportFragmentManager.findFragmentByTag("DetailShareFragment")!!.requireView()
        // The sheet shows the screen rendered as a bitmap.
        assertTrue(share.findViewById<ImageView>(R.id.share_detail).drawable is BitmapDrawable)
        // WeChat isn't installed: its SDK sends nothing and the sheet stays.
        share.findViewById<View>(R.id.share_wechat).performClick()
        shadowOf(detail.mainLooper).idle()
        // The WeChat tap leaves the sheet in place.
        assertTrue(detail.supportFragmentManager.findFragmentByTag("DetailShareFragment") != null)
        share.findViewById<View>(R.id.share_telegram).performClick()
        // The intent started wraps the actual send intent in `EXTRA_INTENT`, which names the
        // Telegram package and carries the saved picture.
        val sent = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("org.telegram.messenger", sent.`package`)
        assertEquals(pictureUri, sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals(0xFF.toByte(), picture.toByteArray().first())
        // Sharing done, the sheet is gone.
        TestServer.waitFor { detail.supportFragmentManager.findFragmentByTag("DetailShareFragment") == null }
    }

    @Test
    fun pairPickerFiltersByTypedTextAndSwitchesTheDetail() {
        val detail = openDetail(53, "BTC/USDT").get()
        val toolbar = detail.findViewById<Toolbar>(R.id.detail_toolbar)
        assertEquals("BTC/USDT", toolbar.title.toString())
        (Toolbar::class.java.getDeclaredField("mTitleTextView").apply { isAccessible = true }[toolbar] as TextView).performClick()
        val request = shadowOf(detail).nextStartedActivityForResult
        assertEquals(12, request.requestCode)
        val picker = open(PairSelectActivity::class.java, request.intent).get()
        picker.findViewById<View>(R.id.pair_select_start).performClick()
        TestServer.waitFor { picker.supportFragmentManager.findFragmentByTag("PairSearchFragment")?.view != null }
        picker.findViewById<EditText>(R.id.pair_search_input).setText("eth/b")
        val list = picker.findViewById<ViewGroup>(R.id.pair_search_list).findViewById<RecyclerView>(R.id.trading_search_result_list)
        // "eth/b" must narrow the search list to a single pair.
        TestServer.waitFor { list.childCount == 1 }
        val row = list.getChildAt(0)
        assertEquals("ETH/BTC", row.findViewById<TextView>(R.id.market_symbol).text.toString())
        row.performClick()
        assertTrue(picker.isFinishing)
        // The picker's result is handed back to the detail by hand, the way the system would after
        // the picker finishes.
        shadowOf(detail).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("ETH/BTC", toolbar.title.toString())
    }

    @Test
    fun searchFindsPairsKeepsHistoryAndStarsFavourites() {
        val user = signIn("search@example.com")
        val home = HomeFragment()
        // Search is opened from the home tab's search button, with the user already signed in.
        host(home).also { home.requireView().findViewById<View>(R.id.home_search).performClick() }
        val search = open(SearchActivity::class.java, shadowOf(home.requireActivity()).nextStartedActivity).get()
        TestServer.waitFor { search.findViewById<TextView>(R.id.market_search_popular1).text.toString() == "BTC" }
        val input = search.findViewById<EditText>(R.id.market_search_input)
        val results = search.findViewById<RecyclerView>(R.id.market_search_result_list)
        input.setText("doge")
        TestServer.waitFor { results.childCount == 1 }
        assertEquals("DOGE/USDT", results.getChildAt(0).findViewById<TextView>(R.id.market_search_trade_name).text.toString())
        results.getChildAt(0).performClick()
        // The DOGE/USDT result opens the detail for pair 1376.
        assertEquals(1376, shadowOf(search).nextStartedActivity.getIntExtra("key_symbol_id", 0))
        // The history is kept only as shown (the secure store can't hold it), and a star's event reloads it: it comes first.
        val latest = search.findViewById<ViewGroup>(R.id.market_search_latest_container)
        TestServer.waitFor { latest.childCount == 1 }
        // A second pick goes in front of the first.
        input.setText("eth/b")
        TestServer.waitFor { results.getChildAt(0)?.findViewById<TextView>(R.id.market_search_trade_name)?.text.toString() == "ETH/BTC" }
        results.getChildAt(0).performClick()
        TestServer.waitFor { latest.childCount == 2 }
        // The later pick, ETH/BTC, is listed ahead of DOGE/USDT.
        assertEquals("ETH/BTC", latest.getChildAt(0).findViewById<TextView>(R.id.market_search_trade_name).text.toString())
        search.findViewById<View>(R.id.market_search_latest_clear).performClick()
        TestServer.waitFor { latest.childCount == 0 }
        // An empty search shows nothing.
        input.setText("")
        // Clearing the text must empty the results list.
        TestServer.waitFor { results.childCount == 0 }
        input.setText("doge")
        TestServer.waitFor { results.childCount == 1 }
        results.getChildAt(0).findViewById<View>(R.id.market_search_trade_collect).performClick()
        val starred = ContextCompat.getColor(search, R.color.color_primary)
        TestServer.waitFor {
            // The star must both add pair 1376 to the server favourites and show the row in the
            // primary colour.
            synchronized(State) { user.favourites.containsKey(1376) } &&
                results.getChildAt(0)?.findViewById<TextView>(R.id.market_search_trade_collect)?.currentTextColor == starred
        }
    }

    /** Opens the price alert screen from a pair's detail, as a signed-in user does. */
    private fun openAlerts(account: String, symbol: Int = 55, name: String = "ETH/USDT"): Pair<User, AddRemindActivity> {
        val user = signIn(account)
        val detail = openDetail(symbol, name).get()
        detail.findViewById<View>(R.id.detail_alert_icon).performClick()
        return user to open(AddRemindActivity::class.java, shadowOf(detail).nextStartedActivity).get()
    }

    /**
     * The user's alerts are read from the server state as plain-string thresholds with their
     * types, in the order they were stored.
     */
    private fun alerts(user: User) = synchronized(State) { State.alerts.filter { it.userId == user.id }.map { it.threshold.toPlainString() to it.type } }

    private fun AddRemindActivity.create(target: String) {
        findViewById<EditText>(R.id.add_remind_target).setText(target)
        findViewById<View>(R.id.add_remind_create).performClick()
    }

    @Test
    fun priceAlertsAreCreatedListedAndDeletedTogether() {
        val (user, remind) = openAlerts("alerts@example.com")
        TestServer.waitFor { remind.findViewById<TextView>(R.id.add_remind_price).text.toString() == StubServer.price(55) }
        remind.create("4000")
        // The first alert, 4000, is shown as "Up to" and stored with type 1; the second, 3000, is
        // stored with type 2.
        assertEquals("Up to", remind.findViewById<TextView>(R.id.add_remind_target_status).text.toString())
        TestServer.waitFor { remind.findViewById<ViewGroup>(R.id.add_remind_list).childCount == 1 }
        remind.create("3000")
        TestServer.waitFor { remind.findViewById<ViewGroup>(R.id.add_remind_list).childCount == 2 }
        assertEquals(listOf("4000" to 1, "3000" to 2), alerts(user))

        remind.findViewById<View>(R.id.add_remind_top_action).performClick()
        val list = open(RemindListActivity::class.java, shadowOf(remind).nextStartedActivity).get()
        val rows = list.findViewById<LoadMoreRecyclerView>(R.id.remind_list_recycler).recyclerView
        TestServer.waitFor { rows.childCount == 2 }
        list.findViewById<View>(R.id.remind_list_edit).performClick()
        // Select-all followed by delete removes both alerts in one action, after which the empty
        // view shows.
        list.findViewById<View>(R.id.remind_list_select_all).performClick()
        list.findViewById<View>(R.id.remind_list_delete_all).performClick()
        TestServer.waitFor { alerts(user).isEmpty() && list.findViewById<View>(R.id.remind_list_empty).visibility == View.VISIBLE }
    }

    @Test
    fun aLowPricedPairsAlertKeepsTheDecimalsTyped() {
        val (user, remind) = openAlerts("dot-alert@example.com", 1292, "DOT/USDT")
        TestServer.waitFor { remind.findViewById<TextView>(R.id.add_remind_price).text.isNotEmpty() }
        remind.create("6.85")
        TestServer.waitFor { alerts(user).isNotEmpty() }
        // 6.85 is stored as typed, without its decimals being lost.
        assertEquals(listOf("6.85" to 1), alerts(user))
    }

    @Test
    fun alertsRefuseAnEmptyTargetADuplicateAndASixth() {
        val (user, remind) = openAlerts("alert-rules@example.com")
        TestServer.waitFor { remind.findViewById<TextView>(R.id.add_remind_price).text.isNotEmpty() }
        remind.create("")
        // An empty target creates nothing on the server.
        assertTrue(alerts(user).isEmpty())
        val rows = remind.findViewById<ViewGroup>(R.id.add_remind_list)
        for (n in 1..5) {
            remind.create("${4000 + n}")
            TestServer.waitFor { rows.childCount == n }
            if (n == 1) {
                // After the first alert, repeating 4001 is refused with the duplicate-alert toast.
                remind.create("4001")
                assertEquals(remind.getString(R.string.market_repeat_create_alert), ShadowToast.getTextOfLatestToast())
            }
        }
        remind.create("4006")
        // The sixth alert is refused with the limit message, formatted with the screen's title.
        assertEquals(remind.getString(R.string.market_max_alerts, remind.findViewById<Toolbar>(R.id.add_remind_title).title), ShadowToast.getTextOfLatestToast())
        // Idling the main looper lets anything posted by the refused tap run before the count,
        // which must stay at five.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(5, alerts(user).size)
    }
}
