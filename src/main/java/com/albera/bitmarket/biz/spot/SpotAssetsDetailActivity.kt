/*
 * Shows one spot coin's balances and a two-column grid of its trading pairs, with each pair's
 * price and change kept current by websocket price pushes. In onCreate the order matters: the
 * parcelable argument is read first, then socket messages are built from its pairs, then the pair
 * list is filled, and only then are the views bound. Websocket subscriptions follow the lifecycle:
 * they are opened in onResume and closed in onPause. The withdraw button starts a chain of calls:
 * withdraw-limit request, then user-info request, then the level check, and only then the withdraw
 * screen. A separate fiat-assets request decides whether the buy/sell entry is shown.
 */
package com.albera.bitmarket.biz.spot

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.account.assets.AssetsViewModel
import com.albera.bitmarket.biz.account.assets.format.formatBalance
import com.albera.bitmarket.biz.account.data.model.FiatAssets
import com.albera.bitmarket.biz.account.data.model.SpotAssetsDetail
import com.albera.bitmarket.biz.account.data.model.UserInfo
import com.albera.bitmarket.biz.market.data.MarketDataManager
import com.albera.bitmarket.biz.market.data.SubscribeMessageBuilder
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.bitmarket.biz.market.data.modle.WSPrice
import com.albera.bitmarket.biz.spot.data.TradingSpotInfo
import com.albera.bitmarket.biz.spot.withdraw.WithdrawActivity
import com.albera.bitmarket.biz.trading.contract.TransferActivity
import com.albera.bitmarket.biz.trading.exchange.ExchangeActivity
import com.albera.bitmarket.biz.trading.withdraw.SecurityTipsActivity
import com.albera.bitmarket.widget.PriceView
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.config.ApiEndpoints
import com.albera.core.config.http.EndpointChecker
import com.albera.core.util2.setAntiShakeListener as clickThrottle
import com.albera.core.util2.toDoubleOrZero as toSafeDouble
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.network.ws.WsResponse
import com.albera.core.ui.BaseItemDecoration
import com.albera.core.ui.BaseWSCustomListActivity
import com.albera.core.ui.ItemClickListener
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.DisplayUtil
import com.albera.core.util.GlideUtils
import com.albera.core.util.NumberFormatter
import com.albera.core.util.StringUtils
import com.albera.core.util.UserSessionManager
import com.albera.core.util.language.LanguageHelper
import com.albera.core.widget.DINTextVIew

class SpotAssetsDetailActivity : BaseWSCustomListActivity<TradingSpotInfo>(),
    View.OnClickListener {
    /**
     * Read once, on first use, from the app config; it is appended as a label after every
     * local-currency amount below.
     */
    private val coinRate: String by lazy {
        MyApplication.getInstance().config.rate
    }
    private var viewModel: AssetsViewModel? = null
    private var assetsDetail: SpotAssetsDetail? = null
    /**
     * Set only by the withdraw click and cleared in handleUserInfo, so user-info results from
     * other requests do not open the withdraw screen.
     */
    private var withdrawPending = false
    /**
     * Starts false, so the buy/sell entry stays hidden until handleFiatAssets finds a matching
     * fiat wallet.
     */
    private var hasFiatWallet = false
    /**
     * Filled once in observeData and then updated in place by onResponse; the adapter gets this
     * same list through setData.
     */
    private val spotInfoList: MutableList<TradingSpotInfo> = mutableListOf()

    override fun getLayoutId(): Int = com.alsavo.bitmarket.R.layout.account_assets_spot_detail_act

    override fun getItemLayoutRes(): Int = com.alsavo.bitmarket.R.layout.account_assets_spot_detail_trade_item

    override fun getRecyclerViewId(): Int = com.alsavo.bitmarket.R.id.account_assets_spot_detail_rv_content

    override fun getCustomItemDecoration(): RecyclerView.ItemDecoration =
        BaseItemDecoration.Builder().apply {
            // Puts 16dp between grid cells and draws a transparent divider, so only the spacing
            // shows.
            setSpace(DisplayUtil.dpToPixels(baseContext, 16f))
            setDividerColor(ContextCompat.getColor(baseContext, android.R.color.transparent))
        }.build()

    override fun getLayoutManager(): RecyclerView.LayoutManager = GridLayoutManager(baseContext, 2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this)[AssetsViewModel::class.java]

        // The key must match the one written by start in the companion object; if it is missing,
        // assetsDetail stays null and every field falls back to empty text or an empty pair list.
        assetsDetail = intent.getParcelableExtra("arg_assets_coin")

        // Must run after assetsDetail is set, because the subscriptions are built from its
        // tradingPair list.
        prepareSubscriptions()
        observeData()
        // Runs after observeData so that setData receives an already populated spotInfoList.
        initViews()
    }

    override fun onPause() {
        super.onPause()
        // Sends the close messages before the listener is removed.
        updateSubscriptions(false)
        WebSocketClient.getInstance().removeListener(this@SpotAssetsDetailActivity)
    }

    override fun onResume() {
        super.onResume()
        // The listener is added before the open messages are sent, so the first price replies
        // reach onResponse.
        WebSocketClient.getInstance().addListener(this@SpotAssetsDetailActivity)
        updateSubscriptions(true)
    }

    /**
     * Each pair gives two entries in the shared subscriptions map. The positive symbol key holds
     * the message built with 209, and the negated key holds the one built with 210. For example,
     * symbol 7 gives keys 7 and -7.
     */
    private fun prepareSubscriptions() {
        val subscribeMessageBuilder = SubscribeMessageBuilder.obtain()
        assetsDetail?.tradingPair?.forEach {
            subscriptions.put(it.symbol, subscribeMessageBuilder.buildPriceMessage(it.symbol, 209))
            subscriptions.put(
                -it.symbol,
                subscribeMessageBuilder.buildPriceMessage(it.symbol, 210)
            )
        }
    }

    private fun initViews() {
        // toolbar
        val toolbar = findViewById<Toolbar>(R.id.account_assets_spot_toolbar)
        setupToolbar(toolbar)

        GlideUtils.withContext(baseContext)
            .loadFromUrl(EndpointChecker.resolveUrl(assetsDetail?.iconUrl ?: ""))
            .placeholder(com.alsavo.bitmarket.R.drawable.pic_coin_default)
            .into(findViewById<ImageView>(R.id.account_assets_spot_coin_logo))

        findViewById<TextView>(R.id.account_assets_spot_coin_name).text =
            assetsDetail?.coinShortName ?: ""
        findViewById<TextView>(R.id.account_assets_spot_coin_full_name).text =
            assetsDetail?.coinName ?: ""

        findViewById<TextView>(R.id.account_assets_total_label).text = String.format(
            getString(com.alsavo.bitmarket.R.string.account_assets_spot_total_value_format),
            assetsDetail?.coinShortName ?: ""
        )
        findViewById<ThousandsView>(R.id.account_assets_total_balance).text =
            (assetsDetail?.totalBalance ?: "").formatBalance()
        // Produces text such as " ≈ 123.45 " followed by coinRate; the leading space and ≈ come
        // from this template, not from the data.
        findViewById<DINTextVIew>(R.id.account_assets_total_currency).text = " ≈ ${
            assetsDetail?.totalLocalBalance ?: ""
        } $coinRate"

        findViewById<ThousandsView>(R.id.account_assets_spot_available_btc).text =
            (assetsDetail?.availableBalance ?: "").formatBalance()
        findViewById<DINTextVIew>(R.id.account_assets_spot_available_currency).text =
            "≈${assetsDetail?.availableLocalBalance ?: ""} $coinRate"

        findViewById<ThousandsView>(R.id.account_assets_spot_in_order_btc).text =
            (assetsDetail?.frozenBalance ?: "").formatBalance()
        findViewById<DINTextVIew>(R.id.account_assets_spot_in_order_currency).text =
            "≈${assetsDetail?.frozenLocalBalance ?: ""} $coinRate"

        // Applies the initial hidden state, because the fiat request in observeData answers later.
        setBuySellVisible(hasFiatWallet)
        findViewById<View>(R.id.account_assets_spot_buy_sell_container)
            .clickThrottle {
                val title = getString(com.alsavo.bitmarket.R.string.market_fiat_trading)
                val url =
                    ApiEndpoints.getBuyCryptoUrl(LanguageHelper.isChinese(baseContext)) + "?type=buy"
                WebInfoActivity.launch(this, title, url)
                // The web page opens with the buy type preset, and this detail screen is closed.
                finish()
            }

        setData(spotInfoList)

        findViewById<TextView>(R.id.account_assets_spot_detail_transfer).clickThrottle(this)
        findViewById<TextView>(R.id.account_assets_spot_detail_withdraw).clickThrottle(this)
        findViewById<TextView>(R.id.account_assets_spot_detail_deposit).clickThrottle(this)

        setOnItemClickListener(object : ItemClickListener<TradingSpotInfo> {
            override fun onItemClick(position: Int, view: View, bean: TradingSpotInfo) {
                // Passes the pair's tag, the same value onResponse uses to match price pushes, not
                // its numeric symbol.
                ExchangeActivity.start(this@SpotAssetsDetailActivity, bean.tag, true)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.alsavo.bitmarket.R.id.account_assets_spot_detail_deposit -> {
                assetsDetail?.let {
                    AddressChooseActivity.start(
                        this,
                        161,
                        it.coinType,
                        it.coinShortName,
                        it.coinName,
                        EndpointChecker.resolveUrl(it.iconUrl)
                    )
                }
            }

            com.alsavo.bitmarket.R.id.account_assets_spot_detail_withdraw -> {
                // With no logged-in user the click does nothing.
                val user = UserSessionManager.getUser() ?: return
                // A user whose spacing is 0 goes straight to the tips screen with argument 3.
                // Otherwise the flag check below decides between the plain tips screen and the
                // request chain.
                if (user.spacing != 0) {
                    if (!user.visible && (!user.enabled || !user.clickable)) {
                        startActivity(Intent(this, SecurityTipsActivity::class.java))
                    } else {
                        // Marks this click so that handleUserInfo, which runs after the limit
                        // request succeeds and user info is fetched, knows to continue to
                        // withdraw.
                        withdrawPending = true
                        viewModel?.requestWithdrawLimit(null)
                    }
                } else {
                    SecurityTipsActivity.start(this, 3)
                }
            }

            com.alsavo.bitmarket.R.id.account_assets_spot_detail_transfer -> {
                TransferActivity.startForResult(this, TransferActivity.FROM_SPOT_TO_FUTURE, 101)
            }
        }
    }

    // region web socket
    private fun updateSubscriptions(isOpen: Boolean) {
        // Walks every entry and sends only one half. On resume (isOpen true) it sends the positive
        // keys, and on pause the negative ones. With keys 7 and -7, onResume sends the 209 message
        // and onPause sends the 210 message.
        val subscriptionSize = subscriptions.size()
        if (subscriptionSize > 0) {
            for (i in 0 until subscriptionSize) {
                val key = subscriptions.keyAt(i)
                val value = subscriptions[key]
                if ((isOpen && key > 0 || !isOpen && key < 0) && value != null)
                    WebSocketClient.getInstance().send(65521, value)
            }
        }
    }

    override fun bindItem(itemView: View, bean: TradingSpotInfo) {
        // Expects a symbol like "BTC/USDT", shown as "BTC" and "/USDT"; a symbol without a slash
        // has no second element to read.
        val coinPair = bean.symbol.split("/")
        itemView.findViewById<DINTextVIew>(R.id.account_assets_spot_detail_trade_tv_symbol1).text =
            coinPair[0]
        itemView.findViewById<TextView>(R.id.account_assets_spot_detail_trade_tv_symbol2).text =
            "/${coinPair[1]}"
        itemView.findViewById<PriceView>(R.id.account_assets_spot_detail_trade_tv_price).text =
            NumberFormatter.formatSmallNumber(bean.price.formatBalance())
        itemView.findViewById<TextView>(R.id.account_assets_spot_detail_trade_tv_rate).apply {
            text = StringUtils.formatPercent(bean.fluctuation)
            // Picks the colour from the sign of the change: above zero uses color_buy, exactly
            // zero uses color_primary, and below zero uses color_sell.
            when {
                bean.fluctuation.toSafeDouble() > 0 -> {
                    setTextColor(ContextCompat.getColor(baseContext, com.alsavo.bitmarket.R.color.color_buy))
                }
                bean.fluctuation.toSafeDouble() == 0.0 -> {
                    setTextColor(ContextCompat.getColor(baseContext, com.alsavo.bitmarket.R.color.color_primary))
                }
                else -> {
                    setTextColor(ContextCompat.getColor(baseContext, com.alsavo.bitmarket.R.color.color_sell))
                }
            }
        }
    }

    /**
     * Scans every trade area and does not stop early, so if several areas hold the same symbol,
     * the match from the last area wins; returns null when no area has it.
     */
    private fun findTradeMapping(symbol: Int): TradeMapping? {
        var mapping: TradeMapping? = null
        for (area in MarketDataManager.getInstance().tradeAreas) {
            area.mappingList
                .firstOrNull { it.symbol == symbol }
                ?.let { mapping = it }
        }
        return mapping
    }

    override fun onResponse(response: WsResponse) {
        // The base handler runs first, then only replies whose subscribe field is "price" are
        // applied here.
        super.onResponse(response)

        when (response.getString("subscribe")) {
            "price" -> {
                val klineResponse = response.parse(WSPrice::class.java)
                // A reply without data is recycled and dropped; every other path is recycled once
                // at the end of the method.
                val data = klineResponse?.data ?: run {
                    response.recycle()
                    return
                }
                // Matches the push's symbol against each item's tag and redraws only the cells
                // that changed, so every pair that shares the tag is updated.
                spotInfoList.forEachIndexed { index, it ->
                    if (it.tag == klineResponse.symbol) {
                        it.price = data.c
                        it.fluctuation = data.fluctuation
                        adapter?.notifyItemChanged(index)
                    }
                }
            }
        }
        response.recycle()
    }

    private fun observeData() {
        // Uses the cached market mapping for each pair's starting price and change. Without a
        // mapping the cell shows "0.00" and an empty change until the first websocket push
        // arrives.
        assetsDetail?.tradingPair?.forEachIndexed { _, it ->
            val mapping = findTradeMapping(it.symbol)
            spotInfoList.add(
                TradingSpotInfo(
                    it.symbol,
                    it.tag,
                    price = mapping?.c ?: "0.00",
                    fluctuation = mapping?.fluctuation ?: ""
                )
            )
        }

        viewModel?.withdrawLimitLiveData?.observe(this) { model ->
            handleRefreshResult(model)
        }
        viewModel?.userInfoLiveData?.observe(this) { model ->
            handleUserInfo(model)
        }
        viewModel?.fiatAssetsState?.observe(this) { state ->
            handleFiatAssets(state)
        }
        // Its result reaches handleFiatAssets through fiatAssetsState, which is observed just
        // above.
        viewModel?.requestFiatCoins()
    }

    /**
     * A failed limit request ends the chain, and withdrawPending stays set until a later user-info
     * success.
     */
    private fun handleRefreshResult(model: BaseRespondModel<*>) {
        if (model.success) {
            viewModel?.requestUserInfo()
        }
    }

    private fun handleUserInfo(model: BaseRespondModel<*>) {
        if (model.success) {
            val userInfo = model.data as UserInfo
            // Returns before the flag is checked, so a reply without kycInfo leaves
            // withdrawPending set.
            val kyc = userInfo.kycInfo ?: return
            UserSessionManager.getUser()?.rows = kyc.kycStatus
            if (withdrawPending) {
                withdrawPending = false
                // A missing level counts as 2 and so goes to withdraw. Because 10 and 11 are not
                // below 1, only levels under 1 (for example 0) open the tips screen.
                val level = (userInfo.levelInfo?.level ?: 2)
                if (level < 1 && level != 10 && level != 11) {
                    startActivity(Intent(this, SecurityTipsActivity::class.java))
                } else {
                    openWithdraw()
                }
            }
        }
    }

    private fun handleFiatAssets(state: Resource<BaseRespondModel<FiatAssets>>) {
        when (state.status) {
            DataStatus.SUCCESS -> {
                // Only SUCCESS is handled; loading or error states leave the current visibility
                // unchanged.
                val fiatAssets = state.data?.data as FiatAssets? ?: return
                val findWallet =
                    fiatAssets.walletList.find { it.coinFullName == assetsDetail?.coinName }
                hasFiatWallet = findWallet != null
                setBuySellVisible(hasFiatWallet)
            }

            else -> {}
        }
    }

    private fun openWithdraw() {
        // A missing detail falls back to coin type 0 and an empty short name.
        WithdrawActivity.start(this, assetsDetail?.coinType ?: 0, assetsDetail?.coinShortName ?: "")
    }

    /**
     * Sets the container and each of its child views to the same visibility, VISIBLE or GONE.
     */
    private fun setBuySellVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<View>(R.id.account_assets_spot_buy_sell_container).visibility = visibility
        findViewById<ImageView>(R.id.account_assets_spot_buy_sell_logo).visibility = visibility
        findViewById<TextView>(R.id.account_assets_spot_buy_sell_title).visibility = visibility
        findViewById<TextView>(R.id.account_assets_spot_buy_sell_summary).visibility = visibility
        findViewById<ImageView>(R.id.account_assets_spot_buy_sell_arrow).visibility = visibility
    }

    companion object {
        /**
         * Pairs with onCreate: the detail travels as a parcelable under "arg_assets_coin", and the
         * activity is started from the fragment.
         */
        fun start(fragment: Fragment, bean: SpotAssetsDetail) {
            val intent = Intent(fragment.context, SpotAssetsDetailActivity::class.java).apply {
                putExtra("arg_assets_coin", bean)
            }
            fragment.startActivity(intent)
        }
    }

}
