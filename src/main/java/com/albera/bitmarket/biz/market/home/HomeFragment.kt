/*
 * Runs the market home screen: it shows live prices for three fixed symbols, a banner and notice
 * carousel, a row of shortcut widgets, tabbed pages and a drawer, and turns taps on them into
 * navigation. The view model's LiveData feeds the banner, widget and notice callbacks, and each of
 * those callbacks lowers the pendingLoads counter that pull-to-refresh raises. Prices first come
 * from the cached mappings in Provider and are then kept current by WebSocket price pushes.
 * onResume sends the subscribe messages that onCreate stores under positive keys, and onPause
 * sends the matching unsubscribe messages. Links from banners and widgets all go through openUrl,
 * which chooses between an in-app page, an external browser and a tab switch.
 */
package com.albera.bitmarket.biz.market.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.alsavo.bitmarket.R
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.MainActivity
import com.albera.bitmarket.biz.account.security.ForbiddenCheck
import com.albera.bitmarket.biz.account.user.MessageActivity
import com.albera.bitmarket.biz.account.user.qrcodeScan.LoginQRCodeScanActivity
import com.albera.bitmarket.biz.market.data.MarketDataManager
import com.albera.bitmarket.biz.market.data.Provider
import com.albera.bitmarket.biz.market.data.SubscribeMessageBuilder
import com.albera.bitmarket.biz.market.data.modle.Banners
import com.albera.bitmarket.biz.market.data.modle.WSPrice
import com.albera.bitmarket.biz.market.data.modle.Widget
import com.albera.bitmarket.biz.market.data.modle.Widgets
import com.albera.bitmarket.biz.market.detail.DetailActivity
import com.albera.bitmarket.biz.market.search.SearchActivity
import com.albera.bitmarket.widget.Banner
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.BaseApplication
import com.albera.core.ext.ViewUtils
import com.albera.core.config.ApiEndpoints
import com.albera.core.config.http.EndpointChecker
import com.albera.core.event.LiveDataBus
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.network.ws.ResponseListener
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.network.ws.WsResponse
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.ui.ws.WSBaseFragment
import com.albera.core.util.StringUtils
import com.albera.core.util.GlideUtils
import com.albera.core.util.UserSessionManager
import com.albera.core.util.language.LanguageHelper
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconDrawableTextView
import com.albera.core.widget.FontIconTextView

/**
 * Acts as its own WebSocket listener and as the click listener for the header, the price rows and
 * the buy-crypto entries.
 */
class HomeFragment : WSBaseFragment(), ResponseListener, View.OnClickListener {

    private lateinit var viewModel: HomeViewModel
    /**
     * Set by setDrawerCallback and handed the drawer view once the layout exists, either in
     * initView or at once if the fragment is already created.
     */
    private var drawerCallback: ((DrawerLayout) -> Unit)? = null
    /**
     * Becomes true at the end of onCreate and is never reset, so setDrawerCallback calls the
     * callback at once for any registration made after that point.
     */
    private var attached = false
    private lateinit var inflater: LayoutInflater
    /**
     * Symbol ids used for Provider lookups, subscription keys and DetailActivity launches;
     * onResponse compares incoming prices against these ids.
     */
    private val btcSymbol = 53
    private val ethSymbol = 55
    private val bmxSymbol = 52
    /**
     * Builds the subscribe and unsubscribe payloads that onCreate stores in the subscriptions map.
     */
    private val localizer = SubscribeMessageBuilder.obtain()
    // Outstanding refresh requests; the refresh spinner stops once this reaches zero.
    private var pendingLoads = 0

    override fun getLayoutId(): Int {
        return R.layout.market_home
    }

    /**
     * Opens the fiat purchase page in the in-app web view, but only when requireLogin reports the
     * user as logged in; the page language follows LanguageHelper.isChinese.
     */
    private fun openFiatTrading() {
        val activity = requireActivity()
        if (UserSessionManager.requireLogin(activity)) {
            val currentActivity = this.activity
            if (currentActivity != null) {
                WebInfoActivity.start(
                    currentActivity,
                    getString(R.string.market_fiat_trading),
                    ApiEndpoints.getBuyCryptoUrl(LanguageHelper.isChinese(context))
                )
            }
        }
    }

    /**
     * Every observer is bound to the fragment's own lifecycle, not the view's, and the socket
     * subscription map is filled here so that each onResume can resend it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Same id that updateSubscriptions passes as the first argument of every send call.
        userId = 65521
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        viewModel.subscribeSocket()
        attached = true
        inflater = LayoutInflater.from(context)
        // The banner, widget and notice observers all end in finishLoading, so every result lowers
        // the refresh counter whether it succeeded or not.
        viewModel.bannersLiveData.observe(this) { response ->
            onBannersLoaded(
                this,
                response
            )
        }
        viewModel.widgetsLiveData.observe(this) { resource ->
            onWidgetsLoaded(
                this,
                resource
            )
        }
        viewModel.topStartsLiveData.observe(this) { resource -> onNoticeLoaded(this, resource) }
        // For each symbol, the message built with code 209 goes under the positive key and the one
        // built with 210 under the negated key; for example btcSymbol 53 gets keys 53 and -53.
        val subs = subscriptions
        subs.put(btcSymbol, localizer.buildPriceMessage(btcSymbol, 209))
        subs.put(-btcSymbol, localizer.buildPriceMessage(btcSymbol, 210))
        subs.put(ethSymbol, localizer.buildPriceMessage(ethSymbol, 209))
        subs.put(-ethSymbol, localizer.buildPriceMessage(ethSymbol, 210))
        subs.put(bmxSymbol, localizer.buildPriceMessage(bmxSymbol, 209))
        subs.put(-bmxSymbol, localizer.buildPriceMessage(bmxSymbol, 210))
        // The unread count arrives through the event bus channel and drives the red dot on the
        // message icon.
        LiveDataBus.getInstance().getTypedChannel("event_key_new_message_count", Int::class).observe(this) { count ->
            updateMessageDot(this, count)
        }
    }

    /**
     * Mirrors onResume in reverse order: unsubscribe messages go out first and only then is this
     * listener removed.
     */
    override fun onPause() {
        super.onPause()
        updateSubscriptions(false)
        WebSocketClient.getInstance().removeListener(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the code used by the camera button's request is handled; results for any other
        // request code are ignored.
        if (requestCode == 10001) {
            // An interrupted request delivers empty arrays and counts as not granted.
            var allGranted = permissions.isNotEmpty()
            val results = grantResults
            // Each grant result must be 0 for the scanner to open; one denied permission out of
            // the two keeps allGranted false.
            for (i in permissions.indices) {
                allGranted = allGranted and (results[i] == 0)
            }
            if (allGranted) {
                startActivity(Intent(context, LoginQRCodeScanActivity::class.java))
            }
        }
    }

    /**
     * The listener is added before the subscribe messages are sent, so price pushes reach
     * onResponse from the first reply on.
     */
    override fun onResume() {
        super.onResume()
        WebSocketClient.getInstance().addListener(this)
        updateSubscriptions(true)
    }

    // Positive keys hold the subscribe messages, negative keys the matching unsubscribe messages.
    private fun updateSubscriptions(active: Boolean) {
        val subs = subscriptions
        val count = subs.size()
        // Walks indices 0 to size-1 with a do-while shape; an empty map sends nothing. With six
        // entries and active true, only keys 52, 53 and 55 are sent; with active false, only -52,
        // -53 and -55.
        if (count > 0) {
            var i = 0
            while (true) {
                val index = i + 1
                val key = subs.keyAt(i)
                val payload = subs.get(key)
                // A null payload is skipped, so a key whose message was never built sends nothing.
                if (((active && key > 0) || (!active && key < 0)) && payload != null) {
                    WebSocketClient.getInstance().send(65521, payload)
                }
                if (index >= count) {
                    break
                }
                i = index
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills the price rows from cached mappings before any socket push arrives; a symbol with
        // no mapping keeps its layout text.
        updatePrices()
        initView()
        // The unread message count is only fetched for a logged-in session; its result comes back
        // through the event bus channel observed in onCreate.
        if (UserSessionManager.isLoggedIn()) {
            com.albera.bitmarket.biz.account.data.Provider.instance.refreshMessageCount()
        }
    }

    private fun initView() {
        setupRefresh()
        // The pager and the tab strip are linked by TabLayoutMediator, which asks setTabTitle for
        // the title of each position.
        requireView().findViewById<ViewPager2>(R.id.home_page).adapter = PagerAdapter(this)
        val titles = resources.getStringArray(R.array.market_home_tab_titles)
        TabLayoutMediator(
            requireView().findViewById(R.id.home_tabs),
            requireView().findViewById(R.id.home_page)
        ) { tab, position ->
            setTabTitle(titles, tab, position)
        }.attach()
        requireView().findViewById<FontIconDrawableTextView>(R.id.home_search)
            .setOnClickListener(this)
        requireView().findViewById<FontIconTextView>(R.id.home_drawer_toggle)
            .setOnClickListener(this)
        requireView().findViewById<FontIconTextView>(R.id.home_top_massage)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.home_buy_crypto).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.home_buy_crypto_tip).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.home_btc_pair).setOnClickListener(this)
        requireView().findViewById<ThousandsView>(R.id.home_btc_price).setOnClickListener(this)
        requireView().findViewById<DINTextVIew>(R.id.home_btc_percent).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.home_eth_pair).setOnClickListener(this)
        requireView().findViewById<ThousandsView>(R.id.home_eth_price).setOnClickListener(this)
        requireView().findViewById<DINTextVIew>(R.id.home_eth_percent).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.home_bmx_pair).setOnClickListener(this)
        requireView().findViewById<ThousandsView>(R.id.home_bmx_price).setOnClickListener(this)
        requireView().findViewById<DINTextVIew>(R.id.home_bmx_percent).setOnClickListener(this)
        // The scanner opens only for a logged-in user who holds both camera and vibrate
        // permissions; otherwise both are requested and onRequestPermissionsResult opens the
        // scanner once both are granted.
        val cameraButton = requireView().findViewById<View>(R.id.home_top_camera)
        cameraButton.setAntiShakeClickListener {
            if (UserSessionManager.requireLogin(requireActivity())) {
                if (ContextCompat.checkSelfPermission(BaseApplication.getApplication(), "android.permission.CAMERA") == 0 && ContextCompat.checkSelfPermission(BaseApplication.getApplication(), "android.permission.VIBRATE") == 0) {
                    startActivity(Intent(context, LoginQRCodeScanActivity::class.java))
                } else {
                    requestPermissions(arrayOf("android.permission.CAMERA", "android.permission.VIBRATE"), 10001)
                }
            }
        }
        // Delivers a drawer callback that was registered before the view existed.
        val callback = drawerCallback
        if (callback != null) {
            callback(requireView().findViewById(R.id.home_drawer))
        }
        requireView().findViewById<Banner>(R.id.home_banner)
            .setContentClickListener { position, title, url, remark ->
                val safeTitle = if (title.startsWith("http")) "Coinharbor" else title
                openLink(this, safeTitle, url)
                SensorsTracker.BannerTracker.trackBannerClick(safeTitle, position + 1, url, remark)
            }
        // The initial loads do not raise pendingLoads, so their finishLoading calls leave it at 0
        // and only clear the spinner.
        viewModel.loadBanners()
        viewModel.loadWidgets()
    }

    /**
     * The spinner is cleared on setup, and every swipe goes through onRefresh, which ignores a
     * swipe while earlier loads are still pending.
     */
    private fun setupRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.home_page_refresh).isRefreshing = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.home_page_refresh).setOnRefreshListener {
            onRefresh(this)
        }
    }

    /**
     * Never lowers the counter below zero, so a result that arrives without a refresh in progress
     * only clears the spinner.
     */
    private fun finishLoading() {
        if (pendingLoads > 0) {
            pendingLoads--
        }
        stopRefreshIfIdle()
    }

    /**
     * Leaves the spinner running until every request that onRefresh counted has reported back.
     */
    private fun stopRefreshIfIdle() {
        if (pendingLoads > 0) {
            return
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.home_page_refresh).isRefreshing = false
    }

    private fun renderWidgets(widgets: List<Widget>) {
        // An empty list keeps the widgets already shown; a non-empty list replaces them all.
        if (widgets.isEmpty()) {
            return
        }
        val container = requireView().findViewById<LinearLayout>(R.id.home_widgets_container)
        container.removeAllViews()
        var position = 0
        for (widget in widgets) {
            // Each item's icon URL goes through EndpointChecker.resolveUrl before Glide loads it
            // into the item's image view.
            val view = inflater.inflate(R.layout.home_widget_item, container, false)
            GlideUtils.withContext(view.context).applyDefaultRequestOptions(RequestOptions())
                .load(EndpointChecker.resolveUrl(widget.toolbarImageUrl))
                .into(view.findViewById<ImageView>(R.id.home_nav_widget_icon))
            val title = view.findViewById<TextView>(R.id.home_nav_widget_title)
            title.text = widget.name
            // The title's tag holds the 1-based position, so the third widget gets tag 3;
            // onWidgetClick reads it back for tracking.
            position++
            title.tag = position
            view.setOnClickListener {
                onWidgetClick(widget, this, it)
            }
            container.addView(view)
        }
    }

    /**
     * Reads the same three rows that onResponse updates, but from Provider's cached mappings
     * instead of a socket push.
     */
    private fun updatePrices() {
        val btc = Provider.instance.findMappingBySymbol(btcSymbol)
        if (btc != null) {
            requireView().findViewById<ThousandsView>(R.id.home_btc_price).setText(btc.c)
            requireView().findViewById<DINTextVIew>(R.id.home_btc_percent).setText(StringUtils.formatPercent(btc.fluctuation))
            // A "--" fluctuation gets the buy color, a negative one gets the sell color, and zero
            // or positive values keep the view's current color.
            if (btc.fluctuation == "--") {
                requireView().findViewById<DINTextVIew>(R.id.home_btc_percent).setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.color_buy)
                )
            } else if (btc.fluctuation.toFloat() < 0.0f) {
                requireView().findViewById<DINTextVIew>(R.id.home_btc_percent).setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.color_sell)
                )
            }
        }
        val eth = Provider.instance.findMappingBySymbol(ethSymbol)
        if (eth != null) {
            requireView().findViewById<ThousandsView>(R.id.home_eth_price).setText(eth.c)
            requireView().findViewById<DINTextVIew>(R.id.home_eth_percent).setText(StringUtils.formatPercent(eth.fluctuation))
            if (eth.fluctuation == "--") {
                requireView().findViewById<DINTextVIew>(R.id.home_eth_percent).setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.color_buy)
                )
            } else if (eth.fluctuation.toFloat() < 0.0f) {
                requireView().findViewById<DINTextVIew>(R.id.home_eth_percent).setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.color_sell)
                )
            }
        }
        val bmx = Provider.instance.findMappingBySymbol(bmxSymbol)
        if (bmx != null) {
            requireView().findViewById<ThousandsView>(R.id.home_bmx_price).setText(bmx.c)
            requireView().findViewById<DINTextVIew>(R.id.home_bmx_percent).setText(StringUtils.formatPercent(bmx.fluctuation))
            if (bmx.fluctuation == "--") {
                requireView().findViewById<DINTextVIew>(R.id.home_bmx_percent).setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.color_buy)
                )
            } else if (bmx.fluctuation.toFloat() < 0.0f) {
                requireView().findViewById<DINTextVIew>(R.id.home_bmx_percent).setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.color_sell)
                )
            }
        }
    }

    /**
     * Shared by banner and widget links. https links to hosts on the whitelist open in
     * WebInfoActivity, and all other https links go to a browser chooser.
     */
    private fun openUrl(title: String?, url: String) {
        val uri = android.net.Uri.parse(url)
        // A null title falls back to the app name string from that library's resources.
        val safeTitle = title ?: getString(com.geetest.sdk.R.string.app_name)
        // Only https and the alsavo scheme are handled. Any other scheme, plain http included,
        // does nothing.
        if (uri.scheme == "https") {
            if (EndpointChecker.isWhitelistedHost(uri.host)) {
                WebInfoActivity.start(requireActivity(), safeTitle, url)
                return
            }
            val browserIntent = Intent(Intent.ACTION_VIEW)
            browserIntent.setData(uri)
            startActivity(Intent.createChooser(browserIntent, "Select Browser"))
            return
        }
        // Within the custom scheme, the hosts "assets" and "futures" switch MainActivity to tabs 5
        // and 4; any other host is passed to the application's uiCommon handler, and nothing
        // happens if that handler is null.
        if (uri.scheme == "alsavo") {
            when (uri.host) {
                "assets" -> {
                    (activity as MainActivity).selectTab(5)
                    return
                }
                "futures" -> {
                    (activity as MainActivity).selectTab(4)
                    return
                }
                else -> {}
            }
            BaseApplication.getApplication().uiCommon?.handleUrl(requireActivity(), url)
        }
    }

    /**
     * Handles only messages whose "subscribe" field is "price"; every other message is just
     * recycled.
     */
    override fun onResponse(response: WsResponse) {
        super.onResponse(response)
        if (response.getString("subscribe") == "price") {
            val price = response.parse(WSPrice::class.java)
            // A message that parses to no data is recycled and dropped at once, so the single
            // recycle call at the end is not reached twice.
            val body = price?.data ?: run {
                response.recycle()
                return
            }
            // A symbol other than the three shown ones changes no view.
            val symbol = price.symbol
            if (symbol == btcSymbol) {
                // The safe calls on view let a push that arrives without a view change nothing.
                view?.findViewById<ThousandsView>(R.id.home_btc_price)?.setText(body.c)
                view?.findViewById<DINTextVIew>(R.id.home_btc_percent)?.setText(StringUtils.formatPercent(body.fluctuation))
                // Here a fluctuation above zero gets the buy color and zero or below gets the sell
                // color, so "0.00" is shown in the sell color.
                if (body.fluctuation.toFloat() > 0.0f) {
                    view?.findViewById<DINTextVIew>(R.id.home_btc_percent)?.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.color_buy)
                    )
                } else {
                    view?.findViewById<DINTextVIew>(R.id.home_btc_percent)?.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.color_sell)
                    )
                }
            } else if (symbol == ethSymbol) {
                view?.findViewById<ThousandsView>(R.id.home_eth_price)?.setText(body.c)
                view?.findViewById<DINTextVIew>(R.id.home_eth_percent)?.setText(StringUtils.formatPercent(body.fluctuation))
                if (body.fluctuation.toFloat() > 0.0f) {
                    view?.findViewById<DINTextVIew>(R.id.home_eth_percent)?.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.color_buy)
                    )
                } else {
                    view?.findViewById<DINTextVIew>(R.id.home_eth_percent)?.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.color_sell)
                    )
                }
            } else if (symbol == bmxSymbol) {
                view?.findViewById<ThousandsView>(R.id.home_bmx_price)?.setText(body.c)
                view?.findViewById<DINTextVIew>(R.id.home_bmx_percent)?.setText(StringUtils.formatPercent(body.fluctuation))
                if (body.fluctuation.toFloat() > 0.0f) {
                    view?.findViewById<DINTextVIew>(R.id.home_bmx_percent)?.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.color_buy)
                    )
                } else {
                    view?.findViewById<DINTextVIew>(R.id.home_bmx_percent)?.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.color_sell)
                    )
                }
            }
        }
        response.recycle()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // A null view, or one with an unlisted id, matches no branch and only reaches the tracking
        // call at the end.
        when (v?.id) {
            R.id.home_search -> {
                SensorsTracker.SearchTracker.trackSearchButtonClick("首页")
                startActivity(Intent(this.activity, SearchActivity::class.java))
            }
            // The same button opens the drawer when it is hidden and closes it when it is visible.
            R.id.home_drawer_toggle -> {
                val drawer = requireView().findViewById<DrawerLayout>(R.id.home_drawer)
                if (drawer.isDrawerVisible(8388611)) {
                    drawer.closeDrawer(8388611)
                } else {
                    drawer.openDrawer(8388611)
                }
            }
            R.id.home_buy_crypto -> {
                openFiatTrading()
            }
            R.id.home_buy_crypto_tip -> {
                openFiatTrading()
            }
            R.id.home_top_massage -> {
                if (UserSessionManager.requireLogin(requireContext())) {
                    startActivity(Intent(requireContext(), MessageActivity::class.java))
                }
            }
            // The pair, price and percent views of a row all lead to the same detail page.
            // Tracking is skipped when no cached mapping exists, but the page still opens.
            R.id.home_btc_pair -> {
                val btc = Provider.instance.findMappingBySymbol(btcSymbol)
                if (btc != null) {
                    SensorsTracker.TradeTracker.trackTradeSymbolClick("首页", "首页行情展示位", btc.name, btc.c, StringUtils.formatPercent(btc.fluctuation).toString())
                }
                DetailActivity.Launcher.start(requireContext(), btcSymbol, "BTC/USDT")
            }
            R.id.home_btc_price -> {
                val btcPrice = Provider.instance.findMappingBySymbol(btcSymbol)
                if (btcPrice != null) {
                    SensorsTracker.TradeTracker.trackTradeSymbolClick("首页", "首页行情展示位", btcPrice.name, btcPrice.c, StringUtils.formatPercent(btcPrice.fluctuation).toString())
                }
                DetailActivity.Launcher.start(requireContext(), btcSymbol, "BTC/USDT")
            }
            R.id.home_btc_percent -> {
                val btcPercent = Provider.instance.findMappingBySymbol(btcSymbol)
                if (btcPercent != null) {
                    SensorsTracker.TradeTracker.trackTradeSymbolClick("首页", "首页行情展示位", btcPercent.name, btcPercent.c, StringUtils.formatPercent(btcPercent.fluctuation).toString())
                }
                DetailActivity.Launcher.start(requireContext(), btcSymbol, "BTC/USDT")
            }
            R.id.home_eth_pair -> {
                val eth = Provider.instance.findMappingBySymbol(ethSymbol)
                if (eth != null) {
                    SensorsTracker.TradeTracker.trackTradeSymbolClick("首页", "首页行情展示位", eth.name, eth.c, StringUtils.formatPercent(eth.fluctuation).toString())
                }
                DetailActivity.Launcher.start(requireContext(), ethSymbol, "ETH/USDT")
            }
            R.id.home_eth_price -> {
                val ethPrice = Provider.instance.findMappingBySymbol(ethSymbol)
                if (ethPrice != null) {
                    SensorsTracker.TradeTracker.trackTradeSymbolClick("首页", "首页行情展示位", ethPrice.name, ethPrice.c, StringUtils.formatPercent(ethPrice.fluctuation).toString())
                }
                DetailActivity.Launcher.start(requireContext(), ethSymbol, "ETH/USDT")
            }
            R.id.home_eth_percent -> {
                val ethPercent = Provider.instance.findMappingBySymbol(ethSymbol)
                if (ethPercent != null) {
                    SensorsTracker.TradeTracker.trackTradeSymbolClick("首页", "首页行情展示位", ethPercent.name, ethPercent.c, StringUtils.formatPercent(ethPercent.fluctuation).toString())
                }
                DetailActivity.Launcher.start(requireContext(), ethSymbol, "ETH/USDT")
            }
            R.id.home_bmx_pair -> {
                val bmx = Provider.instance.findMappingBySymbol(bmxSymbol)
                if (bmx != null) {
                    SensorsTracker.TradeTracker.trackTradeSymbolClick("首页", "首页行情展示位", bmx.name, bmx.c, StringUtils.formatPercent(bmx.fluctuation).toString())
                }
                DetailActivity.Launcher.start(requireContext(), bmxSymbol, "BMX/USDT")
            }
            R.id.home_bmx_price -> {
                val bmxPrice = Provider.instance.findMappingBySymbol(bmxSymbol)
                if (bmxPrice != null) {
                    SensorsTracker.TradeTracker.trackTradeSymbolClick("首页", "首页行情展示位", bmxPrice.name, bmxPrice.c, StringUtils.formatPercent(bmxPrice.fluctuation).toString())
                }
                DetailActivity.Launcher.start(requireContext(), bmxSymbol, "BMX/USDT")
            }
            R.id.home_bmx_percent -> {
                val bmxPercent = Provider.instance.findMappingBySymbol(bmxSymbol)
                if (bmxPercent != null) {
                    SensorsTracker.TradeTracker.trackTradeSymbolClick("首页", "首页行情展示位", bmxPercent.name, bmxPercent.c, StringUtils.formatPercent(bmxPercent.fluctuation).toString())
                }
                DetailActivity.Launcher.start(requireContext(), bmxSymbol, "BMX/USDT")
            }
        }
        // Runs for every click, after whichever branch handled it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * The callback is stored for initView. If onCreate has already run, it is also called at once,
     * which needs the view to exist.
     */
    fun setDrawerCallback(callback: (DrawerLayout) -> Unit) {
        drawerCallback = callback
        if (attached) {
            callback(requireView().findViewById(R.id.home_drawer))
        }
    }

    /**
     * Static helpers that take the fragment as a parameter; they read and write its private state
     * directly.
     */
    companion object {
        private fun openLink(fragment: HomeFragment, title: String, url: String) {
            fragment.openUrl(title, url)
        }

        private fun onRefresh(fragment: HomeFragment) {
            // A swipe made while earlier loads are still counted is ignored, so the counter is
            // never reset while requests are in flight.
            if (fragment.pendingLoads > 0) {
                return
            }
            fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.home_page_refresh).isRefreshing = true
            fragment.viewModel.loadBanners()
            fragment.viewModel.loadWidgets()
            fragment.viewModel.loadTopStarts()
            // Counts the three load results; each of the three LiveData observers lowers it by
            // one, so the spinner stops after the third result when trade areas are cached.
            fragment.pendingLoads = 3
            val tradeAreas = MarketDataManager.getInstance().tradeAreas
            // With no trade areas cached, they are loaded too, and their answer (on the IO thread)
            // is the fourth finishLoading call before the spinner stops.
            if (tradeAreas == null || tradeAreas.isEmpty()) {
                fragment.pendingLoads++
                Provider.instance.refreshTradeMappings({
                    fragment.view?.post { fragment.finishLoading(); fragment.updatePrices() }
                }, fragment.getString(R.string.collection))
            } else if (fragment.requireView().findViewById<ThousandsView>(R.id.home_btc_price).text == "--") {
                fragment.updatePrices()
            }
            // ForbiddenCheck runs on every refresh that passes the guard above.
            ForbiddenCheck(fragment.requireActivity()).startCheck()
        }

        /**
         * Only positions 0 and 1 get titles, from the first two entries of the array; any other
         * position is left untitled.
         */
        private fun setTabTitle(titles: Array<String>, tab: TabLayout.Tab, position: Int) {
            if (position == 0) {
                tab.text = titles[0]
            } else if (position == 1) {
                tab.text = titles[1]
            }
        }

        /**
         * A count of zero or less hides the dot.
         */
        private fun updateMessageDot(fragment: HomeFragment, count: Int) {
            if (count > 0) {
                ViewUtils.show(fragment.requireView().findViewById(R.id.home_top_massage_dot))
            } else {
                ViewUtils.hide(fragment.requireView().findViewById(R.id.home_top_massage_dot))
            }
        }

        private fun onWidgetClick(widget: Widget, fragment: HomeFragment, view: View) {
            // The index comes from the title tag set in renderWidgets; the widget's name is used
            // as the page title when openUrl opens the link.
            SensorsTracker.BannerTracker.trackIconClick(widget.name, view.findViewById<TextView>(R.id.home_nav_widget_title).tag.toString().toInt())
            fragment.openUrl(widget.name, widget.url)
        }

        private fun onBannersLoaded(fragment: HomeFragment, response: Resource<Banners>) {
            // Lowers the counter before the status check, so a failed load still lets the spinner
            // stop.
            fragment.finishLoading()
            if (response.status == DataStatus.SUCCESS) {
                val bannerList = ArrayList<Banner.BannerBean>()
                val noticeList = ArrayList<Banner.BannerBean>()
                // A missing banner list or notice list leaves that list empty, and setData then
                // receives it empty rather than being skipped.
                val banners = response.data
                if (banners != null && banners.bannerList != null) {
                    for (banner in banners.bannerList) {
                        bannerList.add(Banner.BannerBean(banner.bannerImageUrl, banner.url, banner.remark))
                    }
                }
                val banners2 = response.data
                if (banners2 != null && banners2.noticeList != null) {
                    for (notice in banners2.noticeList) {
                        noticeList.add(Banner.BannerBean(notice.name, notice.url))
                    }
                }
                // Called only on success; a failed load keeps the carousel as it was.
                fragment.requireView().findViewById<Banner>(R.id.home_banner).setData(bannerList, noticeList)
            }
        }

        /**
         * Lowers the counter first, then renders widgets only when the load succeeded with a
         * non-null list.
         */
        private fun onWidgetsLoaded(fragment: HomeFragment, response: Resource<Widgets>) {
            fragment.finishLoading()
            if (response.status == DataStatus.SUCCESS) {
                val widgets = response.data
                if (widgets != null && widgets.toolbarList != null) {
                    fragment.renderWidgets(widgets.toolbarList)
                }
            }
        }

        /**
         * The notice result itself is not used here; it only counts toward the loads that keep the
         * refresh spinner running.
         */
        private fun onNoticeLoaded(fragment: HomeFragment, response: Resource<*>) {
            fragment.finishLoading()
        }
    }
}
