/*
 * Shows one trading pair's live market detail: ticker values taken from the pair's TradeMapping, a
 * K-line fragment in portrait, and a separate landscape fragment that is swapped in when the
 * device turns. subscribeAll builds price, K-line, depth and trade messages into the subscriptions
 * map, with a positive key for subscribe and its negative for unsubscribe. These messages are sent
 * on resume and on the first idle pass, and withdrawn on pause. onResponse routes price and trade
 * pushes for the current symbol into the views, the TradeMapping and the landscape fragment.
 * Picking another pair on the selection screen unsubscribes the old pair, rebinds the screen and
 * resubscribes. Favourite changes go through the view model, whose LiveData refreshes the icon and
 * the shared market lists.
 */
package com.albera.bitmarket.biz.market.detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.market.data.MarketDataManager
import com.albera.bitmarket.biz.market.data.Provider
import com.albera.bitmarket.biz.market.data.SubscribeMessageBuilder
import com.albera.bitmarket.biz.market.data.modle.Complete
import com.albera.bitmarket.biz.market.data.modle.Data
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.bitmarket.biz.market.data.modle.WSComplete
import com.albera.bitmarket.biz.market.data.modle.WSPrice
import com.albera.bitmarket.biz.market.pairs.PairSelectActivity
import com.albera.bitmarket.biz.market.remind.AddRemindActivity
import com.albera.bitmarket.biz.trading.exchange.ExchangeActivity
import com.albera.bitmarket.widget.PriceView
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.event.LiveDataBus
import com.albera.core.util2.gone
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.util2.toDoubleOrZero as toSafeDouble
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.network.ws.WsResponse
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.ws.WSBaseActivity
import com.albera.core.util.DisplayUtil
import com.albera.core.util.StringUtils
import com.albera.core.util.NumberFormatter
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView
import java.math.RoundingMode

class DetailActivity : WSBaseActivity(), View.OnClickListener {

    companion object Launcher {

        /**
         * Both extras are read back by this activity: the id in initData, where it falls back to
         * 53 when missing, and the name in initToolbar.
         */
        fun start(context: Context, symbolId: Int, symbolName: String) {
            val intent = Intent(context, DetailActivity::class.java)
            intent.putExtra("key_symbol_id", symbolId)
            intent.putExtra("key_symbol_name", symbolName)
            context.startActivity(intent)
        }
    }

    /**
     * Zero means no pair is set; subscribeAll builds nothing while it stays 0.
     */
    private var symbolId = 0
    /**
     * Mutable ticker state for the shown pair. applyPriceData and the trade branch of onResponse
     * write into it, and the alert intent and favourite logic read from it.
     */
    private var tradeMapping: TradeMapping? = null
    private lateinit var kLineFragment: KLineFragment
    private lateinit var viewModel: DetailViewModel
    private var landscapeFragment: LandscapeFragment? = null
    /**
     * Precision used for both the depth and the trade subscriptions, and passed on to the alert
     * screen. changePrecision replaces it and resubscribes depth.
     */
    private var depthPrecision = 0
    /**
     * True while the landscape fragment is attached. It gates forwarding of ticks to that fragment
     * and makes back press rotate instead of leaving.
     */
    private var isLandscape = false
    /**
     * Favourite state at the last bindTradeInfo. notifyFavoriteChanged compares it with the
     * mapping's current isCollected to decide whether to post an event.
     */
    private var isFavorite = false
    private val subscriptionBuilder = SubscribeMessageBuilder.obtain()
    private var hasPriceUpdate = false
    /**
     * Stays "/" unless the launch intent carries a non-empty name. It is handed to
     * KLineFragment.createInstance.
     */
    private var pairName = "/"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        portraitOnly = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.market_detail)
        userId = 65521
        // initToolbar must run before initData, because it sets pairName from the intent and
        // initData passes pairName to the K-line fragment.
        initToolbar()
        initData()
    }

    private fun initData() {
        viewModel = ViewModelProvider(this).get(DetailViewModel::class.java)
        // A missing extra yields 53, not 0, so subscribeAll still builds messages in that case.
        symbolId = intent.getIntExtra("key_symbol_id", 53)
        tradeMapping = Provider.instance.findMappingBySymbol(symbolId)
        val orientation = resources.configuration?.orientation
        // UNDEFINED is handled as landscape, the same as in onConfigurationChanged.
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            // In this branch the detail_portrait frame is hidden but still receives the landscape
            // fragment. The K-line fragment is added hidden so that subscribeAll can read its
            // selected step.
            val landscapePlaceholder = findViewById<FrameLayout>(R.id.detail_portrait)
            landscapePlaceholder.gone()
            kLineFragment = KLineFragment.createInstance(symbolId, pairName)
            landscapeFragment = LandscapeFragment.newInstance(symbolId)
            landscapeFragment?.let {
                supportFragmentManager
                        .beginTransaction()
                        .add(R.id.detail_container, kLineFragment, "KLineFragment")
                        .hide(kLineFragment)
                        .add(R.id.detail_portrait, it)
                        .commit()
            }
            isLandscape = true
        } else {
            // Every orientation other than UNDEFINED takes this branch.
            val portraitPlaceholder = findViewById<FrameLayout>(R.id.detail_portrait)
            portraitPlaceholder.show()
            // subscribeAll reads kLineFragment.selectedStep, so this fragment has to exist
            // before subscribeAll runs at the end of initData.
            // After a recreation the restored fragment is kept rather than stacking a new one on it.
            kLineFragment = supportFragmentManager.findFragmentByTag("KLineFragment") as? KLineFragment
                    ?: KLineFragment.createInstance(symbolId, pairName).also {
                        supportFragmentManager.beginTransaction()
                                .add(R.id.detail_container, it, "KLineFragment")
                                .commit()
                    }
            isLandscape = false
        }
        tradeMapping?.let {
            depthPrecision = it.depthEndPrecision
            bindTradeInfo(it)
        }
        // Fires with the view model's favourite result. It updates the icon, writes the flag into
        // the mapping, and moves the pair in or out of the favourites area of the market lists.
        viewModel.getFavorite().observe(this) { added ->
            if (added) {
                findViewById<FontIconTextView>(R.id.detail_favorite).text = getString(R.string.trade_icon_favorite_selected)
            } else {
                findViewById<FontIconTextView>(R.id.detail_favorite).text = getString(R.string.trade_icon_favorite)
            }
            tradeMapping?.let {
                it.isCollected = added
                updateFavoriteState(it.symbol, added)
            }
        }
        // Only fills the subscriptions map. Sending happens in onResume and in the idle handler
        // set in initToolbar.
        subscribeAll()
    }

    @SuppressLint("SetTextI18n")
    private fun bindTradeInfo(tradeMap: TradeMapping) {
        if (tradeMap.isCollected) {
            findViewById<FontIconTextView>(R.id.detail_favorite).text = getString(R.string.trade_icon_favorite_selected)
        } else {
            findViewById<FontIconTextView>(R.id.detail_favorite).text = getString(R.string.trade_icon_favorite)
        }
        isFavorite = tradeMap.isCollected
        title = tradeMap.name
        findViewById<TextView>(R.id.detail_title_share).text = tradeMap.name
        findViewById<PriceView>(R.id.detail_price).text = tradeMap.c
        findViewById<ThousandsView>(R.id.detail_high).text = NumberFormatter.formatSmallNumber(tradeMap.h)
        findViewById<ThousandsView>(R.id.detail_low).text = NumberFormatter.formatSmallNumber(tradeMap.l)
        val titles = buildVolumeTitles(tradeMap.name)
        if (titles != null) {
            findViewById<DINTextVIew>(R.id.detail_vol_title).text = titles[0]
            findViewById<DINTextVIew>(R.id.detail_vol2_title).text = titles[1]
        }
        findViewById<DINTextVIew>(R.id.detail_vol).text = NumberFormatter.abbreviateNumber(calcVolume(tradeMap.v, tradeMap.c))
        findViewById<DINTextVIew>(R.id.detail_vol2).text = NumberFormatter.abbreviateNumber(formatVolume(tradeMap.v))
        // 法币价格直接使用接口返回的数据
        val rate = NumberFormatter.formatDisplayNumber(tradeMap.rate)
        findViewById<DINTextVIew>(R.id.detail_price_local).text = rate + tradeMap.sign
        findViewById<DINTextVIew>(R.id.detail_price_change).text = StringUtils.formatPercent(tradeMap.fluctuation)
        // A "--" or empty fluctuation is skipped before toFloat. A negative value such as "-2.5"
        // gets the down background. Other values leave the background unchanged.
        if (tradeMap.fluctuation != "--" && tradeMap.fluctuation.isNotEmpty() && tradeMap.fluctuation.toFloat() < 0) {
            findViewById<DINTextVIew>(R.id.detail_price_change).setBackgroundResource(R.drawable.corners_tv_down)
        }
    }

    // 正数键存订阅消息，负数键存对应的取消订阅消息
    private fun subscribeAll() {
        if (symbolId == 0) {
            return
        }
        subscriptions[241] = subscriptionBuilder.buildPriceMessage(symbolId, 209)
        subscriptions[-241] = subscriptionBuilder.buildPriceMessage(symbolId, 210)
        subscriptions[243] = subscriptionBuilder.buildKlineMessage(symbolId, kLineFragment.selectedStep, 209)
        subscriptions[-243] = subscriptionBuilder.buildKlineMessage(symbolId, kLineFragment.selectedStep, 210)
        subscriptions[242] = subscriptionBuilder.buildDepthMessage(symbolId, depthPrecision, 209)
        subscriptions[-242] = subscriptionBuilder.buildDepthMessage(symbolId, depthPrecision, 210)
        subscriptions[244] = subscriptionBuilder.buildTradeMessage(symbolId, depthPrecision, 209)
        subscriptions[-244] = subscriptionBuilder.buildTradeMessage(symbolId, depthPrecision, 210)
    }

    /**
     * Sends the four subscribe messages currently stored under positive keys. A key that was never
     * filled is skipped.
     */
    private fun subscribeCurrentPairs() {
        subscriptions[241]?.let {
            WebSocketClient.getInstance().send(65521, it)
        }
        subscriptions[243]?.let {
            WebSocketClient.getInstance().send(65521, it)
        }
        subscriptions[242]?.let {
            WebSocketClient.getInstance().send(65521, it)
        }
        subscriptions[244]?.let {
            WebSocketClient.getInstance().send(65521, it)
        }
    }

    /**
     * Copies the pushed ticker fields into tradeMapping in place. Later reads, such as the alert
     * intent, then use the latest high, low, volume, price, rate and fluctuation.
     */
    private fun applyPriceData(item: Data) {
        tradeMapping?.let {
            it.h = item.h
            it.l = item.l
            it.v = item.v
            it.c = item.c
            it.rate = item.rate
            it.sign = item.sign
            it.increase = item.increase
            it.fluctuation = item.fluctuation
            it.o = item.o
        }
    }

    // 对应subscribeCurrentPairs
    private fun unsubscribeCurrentPairs() {
        subscriptions[-241]?.let {
            WebSocketClient.getInstance().send(65521, it)
        }
        subscriptions[-243]?.let {
            WebSocketClient.getInstance().send(65521, it)
        }
        subscriptions[-242]?.let {
            WebSocketClient.getInstance().send(65521, it)
        }
        subscriptions[-244]?.let {
            WebSocketClient.getInstance().send(65521, it)
        }
    }

    /**
     * Sets click listeners, schedules the first subscription, makes the toolbar title open pair
     * selection, and applies the intent's pair name as the title.
     */
    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.detail_toolbar)
        setupToolbar(toolbar)
        findViewById<TextView>(R.id.detail_buy).setOnClickListener(this)
        findViewById<TextView>(R.id.detail_sell).setOnClickListener(this)
        findViewById<FontIconTextView>(R.id.detail_back).setOnClickListener(this)
        findViewById<FontIconTextView>(R.id.detail_favorite).setOnClickListener(this)
        findViewById<FontIconTextView>(R.id.detail_share).setOnClickListener(this)
        findViewById<FontIconTextView>(R.id.detail_alert_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.detail_alert_label).setOnClickListener(this)
        // Runs once, after onCreate finishes and the main queue goes idle; returning false removes
        // the handler. By then initData has filled the subscriptions map, so the sends here carry
        // real messages.
        Looper.myQueue().addIdleHandler {
            subscribeCurrentPairs()
            WebSocketClient.getInstance().addListener(this)
            false
        }

        // 点击标题进入交易对选择页
        val field =
            Toolbar::class.java.getDeclaredField("mTitleTextView")
        field.isAccessible = true
        val titleTextView = field[findViewById<Toolbar>(R.id.detail_toolbar)] as TextView
        titleTextView.setOnClickListener {
            PairSelectActivity.start(this, this.tradeMapping?.name, 12)
        }

        if (intent != null) {
            intent.getStringExtra("key_symbol_name")?.let {
                title = it
                if (it.isNotEmpty()) {
                    pairName = it
                }
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun setOrientationLandscape(showLandscape: Boolean) {
        requestedOrientation = if (!showLandscape) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResponse(response: WsResponse) {
        super.onResponse(response)
        // Only "price" and "trade" pushes are handled here. Anything else is left to the base
        // class's onResponse.
        val subType = response.getString("subscribe")
        if (subType == "price") {
            val wsPrice = response.parse(WSPrice::class.java)
            val item = wsPrice?.data
            // The push must parse, carry legal data and match the current symbolId, so late pushes
            // for a pair that was switched away from are ignored.
            if (wsPrice != null && item != null && item.isLegal() && wsPrice.symbol == symbolId) {
                applyPriceData(item)
                findViewById<ThousandsView>(R.id.detail_high).text = NumberFormatter.formatSmallNumber(item.h)
                findViewById<ThousandsView>(R.id.detail_low).text = NumberFormatter.formatSmallNumber(item.l)
                hasPriceUpdate = true
                findViewById<DINTextVIew>(R.id.detail_vol).text = NumberFormatter.abbreviateNumber(calcVolume(item.v, item.c))
                findViewById<DINTextVIew>(R.id.detail_vol2).text = NumberFormatter.abbreviateNumber(formatVolume(item.v))
                // 法币价格直接使用接口返回的数据
                val rate = NumberFormatter.formatDisplayNumber(item.rate)
                findViewById<DINTextVIew>(R.id.detail_price_local).text = rate + item.sign
                findViewById<DINTextVIew>(R.id.detail_price_change).text = StringUtils.formatPercent(item.fluctuation)
                val increase = item.increase
                // "1" selects the up background, "0" the down background, and any other value the
                // neutral background.
                when (increase) {
                    "1" -> {
                        findViewById<DINTextVIew>(R.id.detail_price_change)
                                .setBackgroundResource(R.drawable.corners_tv_up)
                    }
                    "0" -> {
                        findViewById<DINTextVIew>(R.id.detail_price_change)
                                .setBackgroundResource(R.drawable.corners_tv_down)
                    }
                    else -> {
                        findViewById<DINTextVIew>(R.id.detail_price_change)
                                .setBackgroundResource(R.drawable.corners_tv)
                    }
                }
                if (isLandscape) {
                    landscapeFragment?.updateTicker(item)
                }
            }
            // Recycled after use whether or not the push matched this pair.
            response.recycle()
        } else if ("trade" == subType) {
            val wsComplete = response.parse(WSComplete::class.java)
            if (wsComplete != null && wsComplete.symbol == symbolId && wsComplete.data != null) {
                if (wsComplete.data.trades.isNotEmpty() && wsComplete.data.trades.isNotEmpty()) {
                    // Only the first trade in the list is used, as the latest price, for the price
                    // view, the mapping and the landscape fragment.
                    findViewById<PriceView>(R.id.detail_price).text = (wsComplete.data.trades[0] as Complete).price
                    tradeMapping?.let {
                        it.c = (wsComplete.data.trades[0] as Complete).price
                    }
                    if (isLandscape) {
                        landscapeFragment?.updatePrice((wsComplete.data.trades[0] as Complete).price)
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the precision is unchanged. Otherwise, for example going from 2 to 4, it
     * unsubscribes depth at 2, rebuilds both depth messages at 4, and subscribes at 4. The trade
     * messages keep their old precision until the next subscribeAll.
     */
    fun changePrecision(precision: Int) {
        if (precision == depthPrecision) {
            return
        }
        subscriptions[-242]?.let {
            WebSocketClient.getInstance().send(65521, it)
        }
        depthPrecision = precision
        subscriptions[242] = subscriptionBuilder.buildDepthMessage(symbolId, depthPrecision, 209)
        subscriptions[-242] = subscriptionBuilder.buildDepthMessage(symbolId, depthPrecision, 210)
        // 取消旧精度的深度订阅后，按新精度重新订阅
        subscriptions[242]?.let {
            WebSocketClient.getInstance().send(65521, it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Together with onPause, this keeps the listener and the subscriptions active only while
        // the screen is in front.
        WebSocketClient.getInstance().addListener(this)
        subscribeCurrentPairs()
    }

    override fun onPause() {
        super.onPause()
        // Unsubscribes while the stored messages still match the current pair, then stops
        // listening.
        unsubscribeCurrentPairs()
        WebSocketClient.getInstance().removeListener(this)
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = resources.configuration
        if (configuration.fontScale != 1f) {
            val newConfig = Configuration(configuration)
            // Only fontScale is set to 1, so system font size no longer scales this screen.
            // Orientation, locale and screen fields are kept.
            newConfig.fontScale = 1f
            // The Resources object is updated in place and then returned, so every lookup through
            // this activity sees fontScale 1; for example, a system scale of 1.3 becomes 1.
            resources.updateConfiguration(newConfig, resources.displayMetrics)
        }
        return resources
    }

    /**
     * Pairs with the share click: removes the share fragment with the slide-out animation.
     * detail_portrait is hidden 250 ms later, so it stays visible while that removal runs.
     */
    fun dismissShareFragment() {
        supportFragmentManager.findFragmentByTag("DetailShareFragment")?.let {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                    .remove(it)
                    .commit()
        }
        Handler(Looper.getMainLooper()).postDelayed( {
            val portraitPlaceholder = findViewById<FrameLayout>(R.id.detail_portrait)
            portraitPlaceholder.gone()
        }, 250)
    }

    // 交易对选择页返回后切换交易对
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 12 && data != null) {
            // Missing extras fall back to 53. The method returns early when the pair is unknown to
            // Provider or is already shown, so there is no resubscribe churn.
            val newSymbol = data.getIntExtra("key_symbol_id", 53)
            val selectedMapping = Provider.instance.findMappingBySymbol(newSymbol)
            if (selectedMapping == null || selectedMapping.symbol == symbolId) {
                return
            }
            symbolId = newSymbol
            // Runs before tradeMapping is replaced, so any favourite change is reported for the
            // pair being left.
            notifyFavoriteChanged()
            tradeMapping = selectedMapping
            // The map still holds the old pair's messages at this point, so this withdraws the old
            // pair. subscribeAll then overwrites them for the new symbolId and the fragment's
            // step.
            unsubscribeCurrentPairs()
            depthPrecision = selectedMapping.depthEndPrecision
            bindTradeInfo(selectedMapping)
            kLineFragment.onSymbolChanged(selectedMapping)
            subscribeAll()
            subscribeCurrentPairs()
        }
    }

    override fun onBackPressed() {
        // In landscape, back only requests portrait. The favourite event and leaving the screen
        // happen on a back press in portrait.
        if (isLandscape) {
            setOrientationLandscape(false)
        } else {
            notifyFavoriteChanged()
            super.onBackPressed()
        }
    }

    /**
     * Posts the mapping's symbol on the favourite channel only when isCollected differs from the
     * snapshot taken at bind time.
     */
    private fun notifyFavoriteChanged() {
        val mapping = tradeMapping ?: return
        if (isFavorite != mapping.isCollected) {
            val event = LiveDataBus.peekInstance()
                .getChannel("event_key_favorite")
            event.postValue(mapping.symbol)
        }
    }

    /**
     * tradeAreas[0] is handled as the favourites area and is skipped in the search. The first
     * later area that contains the symbol has every matching entry flagged. That entry is then put
     * at the top of area 0 or removed from it, and the symbol is posted on the favourite channel.
     */
    private fun updateFavoriteState(symbol: Int, collected: Boolean) {
        val tradeList = MarketDataManager.getInstance().tradeAreas
        // An empty list, or a symbol that no area contains, changes nothing and posts no event.
        if (tradeList.isEmpty()) {
            return
        }
        var target: TradeMapping? = null
        for (i in 0..tradeList.size - 1) {
            val area = tradeList[i]
            if (i == 0) continue
            // 找到该交易对
            for (mapping in area.mappingList) {
                if (mapping.symbol == symbol) {
                    // 更新这个对的状态
                    mapping.isCollected = collected
                    target = mapping
                }
            }
            if (target != null) { break }
        }
        target?.let { targetMap ->
            if (collected) {
                // 收藏，插入到自选区域顶部
                tradeList[0].mappingList.add(0, targetMap)
            } else {
                // 取消，从自选区域移除
                tradeList[0].mappingList.remove(targetMap)
            }
            // 通知局部更新
            LiveDataBus.peekInstance().getChannel("event_key_favorite")
                    .postValue(targetMap.symbol)
        }
    }

    /**
     * Draws the view into a new bitmap as wide as its measured width. A height of 0 means the full
     * measured height; any other value crops or pads to that height.
     */
    private fun captureView(view: View, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(
                view.measuredWidth,
                if (height == 0) view.measuredHeight else height,
                Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * The share-only title is shown just for the capture and hidden again before returning. The
     * content container is captured at 508 dp high, and the captures are stacked top to bottom
     * into one bitmap whose height is their sum.
     */
    private fun buildShareBitmap(): Bitmap {
        val title = findViewById<TextView>(R.id.detail_title_share)
        title.show()
        val bmp = mutableListOf<Bitmap>()
        bmp.add(captureView(findViewById<ConstraintLayout>(R.id.detail_content_container), DisplayUtil.dpToPixels(this, 508f)))
        val height = bmp.sumBy { it.height }
        val out = Bitmap.createBitmap(
                findViewById<ConstraintLayout>(R.id.detail_content_container).measuredWidth,
                height,
                Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(out)
        var top = 0
        val paint = Paint()
        bmp.forEach {
            canvas.drawBitmap(it, 0f, top.toFloat(), paint)
            top += it.height
        }
        title.hide()
        return out
    }

    /**
     * The argument is the current state: true removes the favourite and false adds it. The icon
     * and lists update later through the view model's LiveData, not here.
     */
    private fun toggleFavorite(collected: Boolean) {
        tradeMapping?.let {
            if (collected) {
                viewModel.removeFavorite(it.symbol)
            } else {
                viewModel.addFavorite(it.symbol, it.name)
            }
            val name = it.name

            // For a name such as "ABC/XYZ", the parts "ABC" and "XYZ" go to tracking. A name
            // without "/" is not tracked.
            val whitePairs = name.split("/")

            if (whitePairs.size > 1) {
                if (collected) {
                    SensorsTracker.PageTracker.trackRemoveFavorite("交易行情", whitePairs[0], whitePairs[1], name)
                } else {
                    SensorsTracker.PageTracker.trackAddFavorite("交易行情", whitePairs[0], whitePairs[1], name)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.detail_buy -> {
                // Opens the exchange screen for this symbol, true for buy and false for sell, and
                // finishes this screen.
                ExchangeActivity.start(this, symbolId, true)
                finish()
            }
            R.id.detail_sell -> {
                ExchangeActivity.start(this, symbolId, false)
                finish()
            }
            R.id.detail_favorite -> {
                tradeMapping?.let {
                    toggleFavorite(it.isCollected)
                }
            }
            R.id.detail_share -> {
                // The share bitmap is built before the share fragment is added, so the capture
                // shows only the detail content. detail_portrait is made visible to host the
                // fragment until dismissShareFragment hides it.
                val shareFragment = DetailShareFragment()
                shareFragment.setDismissListener(DetailShareFragment.DismissListener { dismissShareFragment() })
                shareFragment.setShareBitmap(buildShareBitmap())
                val portraitPlaceholder = findViewById<FrameLayout>(R.id.detail_portrait)
                portraitPlaceholder.show()
                supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                        .add(R.id.detail_portrait, shareFragment, "DetailShareFragment")
                        .commit()
            }
            R.id.detail_back -> {
                onBackPressed()
            }
            R.id.detail_alert_icon, R.id.detail_alert_label -> {
                // Returns early when requireLogin returns false, which skips both tracking and the
                // alert screen.
                if (!UserSessionManager.requireLogin(this)) {
                    return
                }

                SensorsTracker.TradeTracker.trackAlertClick(
                    findViewById<Toolbar>(R.id.detail_toolbar).title.toString())
                val intent = Intent(this, AddRemindActivity::class.java)
                intent.putExtra("key_pairs_id", symbolId)
                intent.putExtra("key_pairs_name", tradeMapping?.name ?: "")
                intent.putExtra("key_pairs_price", tradeMapping?.c ?: "")
                intent.putExtra("key_pairs_currency", (tradeMapping?.rate ?: "") + tradeMapping?.sign)
                // The change text is cut before "%", so "-2.35%" is sent as "-2.35".
                intent.putExtra("key_pairs_fluctuations", findViewById<DINTextVIew>(R.id.detail_price_change).text.toString().substringBefore("%"))
                intent.putExtra("key_pairs_precision", depthPrecision)
                startActivity(intent)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            // UNDEFINED is treated like landscape. Each time, a new LandscapeFragment is added
            // over detail_portrait, the K-line fragment is hidden rather than removed so that its
            // state and step survive, and the window goes fullscreen.
            Configuration.ORIENTATION_UNDEFINED, Configuration.ORIENTATION_LANDSCAPE -> {
                val portraitPlaceholder = findViewById<FrameLayout>(R.id.detail_portrait)
                portraitPlaceholder.show()
                landscapeFragment = LandscapeFragment.newInstance(symbolId)
                landscapeFragment?.let {
                    supportFragmentManager
                            .beginTransaction()
                            .hide(kLineFragment)
                            .add(R.id.detail_portrait, it)
                            .commit()
                }
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                isLandscape = true
            }
            // Removes the landscape fragment if one was created and shows the K-line fragment
            // again. The other orientation values fall through to the empty branch.
            Configuration.ORIENTATION_PORTRAIT -> {
                val portraitPlaceholder = findViewById<FrameLayout>(R.id.detail_portrait)
                portraitPlaceholder.gone()
                landscapeFragment?.let {
                    supportFragmentManager
                            .beginTransaction()
                            .remove(it)
                            .show(kLineFragment)
                            .commit()
                }
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                isLandscape = false
            }
            else -> {}
        }
    }

    // 计算成交量：volume / price
    private fun calcVolume(volume: String, price: String): String {
        // 这两个参数如果其中一个不合法，直接返回0
        if (price.isNullOrEmpty() || volume.isNullOrEmpty() || price.toSafeDouble() == 0.0) {
            // Returning "0.00" for an empty input or a zero price, for example price "0", keeps
            // divide from throwing on division by zero.
            return "0.00"
        }
        // 使用toBigDecimalOrNull，避免出现NumberFormatException
        val priceBd = price.toBigDecimalOrNull() ?: return "0.00"
        val volumeBd = volume.toBigDecimalOrNull() ?: return "0.00"
        // Divides to 2 places with HALF_UP; for example, volume "10" and price "3" give "3.33",
        // and "1000" and "4" give "250.00".
        return volumeBd.divide(priceBd, 2, RoundingMode.HALF_UP).toPlainString()
    }

    private fun formatVolume(volume: String): String {
        if (volume.isNullOrEmpty()) {
            return "0.00"
        }
        // 使用toBigDecimalOrNull，避免出现NumberFormatException
        val volumeBd = volume.toBigDecimalOrNull() ?: return "0.00"
        // Rounds HALF_UP to 2 places: "12.345" becomes "12.35" and "7" becomes "7.00". Unparsable
        // text gives "0.00".
        return volumeBd.setScale(2, RoundingMode.HALF_UP).toPlainString()
    }

    // 按交易对的两个币种生成成交量标题
    private fun buildVolumeTitles(transPairName: String): Array<String>? {
        // Only the first two parts are used, so "ABC/XYZ" gives one title for ABC and one for XYZ.
        // A name without "/", or a formatting failure, returns null, and the caller then keeps the
        // existing titles.
        val array = transPairName.split("/")
        if (array.size > 1) {
            return try {
                val titles = Array(2) { "" }
                titles[0] = String.format(getString(R.string.trading_volume_with_unit), array[0])
                titles[1] = String.format(getString(R.string.trading_volume_with_unit), array[1])
                titles
            } catch (e: Exception) {
                null
            }
        }
        return null
    }
}
