/*
 * Base screen logic for spot trading on one pair: it keeps the pair's state (symbolId, coinPair,
 * tradeMapping, depthPrecision), builds websocket subscription strings into subscriptions, sends
 * the positive keys in onResume and the negative keys in onPause, and routes price, depth and
 * notify messages to the abstract view hooks. Order input is checked against the pair's minimums
 * and the wallet balance, then submitted through ExchangeViewModel, sometimes after a confirm
 * dialog. ViewModel LiveData results for wallets, placements, open orders, order details and
 * cancellations update entrustList, and the subclass is told what changed through
 * updateEntrustList codes. loadTradeMapping must run before the subscription keys exist, and
 * changeTradeMapping unsubscribes with the old keys before it rebuilds them.
 */
package com.albera.bitmarket.biz.trading.exchange

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.market.data.Provider
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.bitmarket.biz.market.detail.util.MapConverter
import com.albera.bitmarket.biz.spot.AddressChooseActivity
import com.albera.bitmarket.biz.trading.contract.TransferActivity
import com.albera.bitmarket.biz.trading.data.SocketSubscribeBuilder
import com.albera.bitmarket.biz.trading.data.model.EntrustOrder
import com.albera.bitmarket.biz.trading.data.model.EntrustOrderInfo
import com.albera.bitmarket.biz.trading.data.model.TradeEntrustRequest
import com.albera.bitmarket.biz.trading.data.model.UserRate
import com.albera.bitmarket.biz.trading.data.model.WSPrice
import com.albera.bitmarket.biz.trading.data.model.Wallet
import com.albera.bitmarket.common.AnalyticsTracker
import com.albera.bitmarket.common.SignUtil
import com.albera.bitmarket.net.ws.response.WsDepthResponse
import com.albera.bitmarket.net.ws.response.WsNotifyResponse
import com.albera.core.ext.ActivityUtil
import com.albera.core.ext.NumberUtil
import com.albera.core.config.http.ErrorHandler
import com.albera.core.event.LiveDataBus
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.ws.ResponseListener
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.network.ws.WsResponse
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.ws.WSBaseFragment
import com.albera.core.util.CommonDialog
import com.albera.core.util.CryptoHelper
import com.albera.core.util.UserSessionManager

import java.math.BigDecimal

/**
 * 交易基类,提供ws,弹窗,交易
 */
abstract class CommonFragment : WSBaseFragment(), ResponseListener {
    /**
     * Assigned in onCreate; calling a popup builder before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var inflater: LayoutInflater
    /**
     * Shared by both showTradePopup menus: created once, and its content view is swapped between
     * decimalLayout and actionLayout.
     */
    protected var popupWindow: PopupWindow? = null
    /**
     * Built on first use with every order-type row; later calls only show it again.
     */
    private var orderPopup: PopupWindow? = null
    /**
     * Cached precision list for the current pair; changeTradeMapping sets it to null so the next
     * popup rebuilds it from the new quotationPriceMap.
     */
    private var decimalLayout: LinearLayout? = null
    protected var sideLayout: LinearLayout? = null
    /**
     * Cached favorites/transfer menu; the collectLiveData observer sets it to null so the favorite
     * label is rebuilt on the next open.
     */
    private var actionLayout: LinearLayout? = null
    protected var rootView: View? = null
    /**
     * Precision baked into the depth subscription strings and used to drop depth messages for any
     * other precision; it comes from depthEndPrecision and changes in updatePrecision.
     */
    private var depthPrecision: Int = 0
    /**
     * Last depth message that matched symbol and precision and was not a repeat of the previous
     * body.
     */
    protected var depthResponse: WsDepthResponse? = null
        private set
    /**
     * Every parsed depth message is stored here, even ones filtered out for another symbol or
     * precision.
     */
    private var latestDepth: WsDepthResponse? = null
    /**
     * When true, onResponse stops right after hideLoading and the login observer returns before
     * refreshing or clearing orders.
     */
    protected var ignoreUpdates: Boolean = false
    protected var mappingLoaded: Boolean = false
    /**
     * Set to 1 after a successful limit-type placement or a new_entrust notify, while that order's
     * detail query is outstanding; the orderInfo observer resets it to 0. While it is 1,
     * trade_success ids are queued in pendingEntrustIds instead of queried at once.
     */
    private var newOrderState = 0
    protected var userRate: UserRate? = null
    protected var tradeMapping: TradeMapping? = null
    /**
     * Wallet of the base coin coinPair[0], checked when selling; buyWallet holds the quote coin,
     * checked when buying. Both are set by the walletLiveData observer and cleared when that
     * response reports failure.
     */
    protected var sellWallet: Wallet? = null
    protected var buyWallet: Wallet? = null

    /**
     * 限价交易 0
    市价交易 1
    限价委托（Maker） 3
    减仓平仓（Ioc）4
     */
    protected var orderType = 0
    /**
     * Created in onCreate; every call before that goes through the null-safe operator and does
     * nothing.
     */
    protected var viewModel: ExchangeViewModel? = null
        private set
    /**
     * Default pair id, replaced in loadTradeMapping by the "key_symbol_id" argument, which falls
     * back to the same 53.
     */
    protected var symbolId = 53
    /**
     * Base coin at index 0 and quote coin at index 1; the array is fixed but its entries are
     * overwritten from the mapping name split on "/".
     */
    protected val coinPair = arrayOf("BTC", "USDT")
    /**
     * SignUtil.encrypt of the last delivered depth body, used to skip an identical message;
     * lastPriceSign does the same for price messages.
     */
    private var lastDepthSign = ""
    private var lastPriceSign = ""
    /**
     * Selects which wallet, which minBuy/minSell limits, which reqNo prefix and which coin the
     * transfer and deposit dialogs use.
     */
    protected var buySide: Boolean = true
    protected var depthLimit: Int = 6
    /**
     * Holds 1 or 0 only while a login event is being handled; it is set back to -1 afterwards
     * unless ignoreUpdates made the observer return first, in which case the value stays.
     */
    protected var loginFlag = -1
    //是否显示币对
    protected var showAllSymbols = true
    /**
     * Shared builder for the price, depth and notify subscription strings.
     */
    protected val tradeData: SocketSubscribeBuilder
    /**
     * Open orders shown by the subclass; it is replaced, inserted into, updated in place and
     * passed to updateEntrustList by the observers below.
     */
    protected val entrustList = ArrayList<EntrustOrder>()
    /**
     * Ids of trade_success notifications received while a new order's detail was pending; the
     * orderInfo observer queries them one at a time, from the front.
     */
    private val pendingEntrustIds = ArrayList<Long>()

    init {
        tradeData = SocketSubscribeBuilder.getInstance()
    }

    /**
     * 下单
     */
    private fun placeOrder(price: String, amount: String) {
        // The request is filled from the current orderType and buySide; its result arrives later
        // through entrustResultLiveData.
        val tradeEntrust = TradeEntrustRequest()
        tradeEntrust.symbol = symbolId
        tradeEntrust.tradeAmount = amount
        run {
            // Market orders (1) carry only an amount; limit, limit_maker and ioc carry the price
            // as well. Any other orderType leaves type unset.
            when (orderType) {
                0 -> {
                    tradeEntrust.type = "limit"
                    tradeEntrust.tradePrice = price
                }

                1 -> {
                    tradeEntrust.type = "market"
                }

                3 -> {
                    tradeEntrust.type = "limit_maker"
                    tradeEntrust.tradePrice = price
                }

                4 -> {
                    tradeEntrust.type = "ioc"
                    tradeEntrust.tradePrice = price
                }
            }
        }

        // reqNo is "EB" or "ES", then the millisecond timestamp, then up to the first six
        // characters of a digest of that timestamp.
        val currentTimeMillis = System.currentTimeMillis()
        if (buySide) {
            val digest = CryptoHelper.getInstance().digestString(currentTimeMillis.toString())

            tradeEntrust.reqNo = "EB$currentTimeMillis${digest.take(6)}"
            tradeEntrust.side = "buy"
        } else {
            val digest = CryptoHelper.getInstance().digestString(currentTimeMillis.toString())
            tradeEntrust.reqNo = "ES$currentTimeMillis${digest.take(6)}"
            tradeEntrust.side = "sell"
        }
        // The pair is passed as coinPair, while the request identifies it by symbolId.
        viewModel?.submitEntrust(coinPair, tradeEntrust)
        AnalyticsTracker.logEvent(
            "placeOrders",
            "tradePair",
            coinPair[0] + "/" + coinPair[1],
            "type",
            if (!buySide) "sell" else "buy"
        )
    }

    /**
     * Buying spends the quote coin and selling spends the base coin, so both buttons act on that
     * coin. Transfer is started from this fragment, so its result returns to onActivityResult,
     * which refreshes the wallet on success. Deposit uses the coin id from the current mapping and
     * does nothing if no mapping is found.
     */
    private fun showNoBalanceDialog() {
        val dialog = CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM)
        dialog.message = getString(com.alsavo.bitmarket.R.string.trading_amount_no_balance_tip)
        dialog.positiveText = getString(com.alsavo.bitmarket.R.string.trading_transfer)
        dialog.positiveListener = {
            val coin = if (buySide) coinPair[1] else coinPair[0]
            TransferActivity.startWithCoinFromFragment(this, coin, TransferActivity.FROM_FIAT_TO_SPOT, 0xAA)
            it.dismiss()
        }
        dialog.negativeText = getString(com.alsavo.bitmarket.R.string.trading_to_deposit)
        dialog.negativeListener = {
            val mapping = viewModel?.getTradeMapping(symbolId)
            if (mapping != null) {
                val id = if (buySide) mapping.marketCoinId else mapping.coinId
                val coin = if (buySide) coinPair[1] else coinPair[0]
                //需要充值，去充值
                AddressChooseActivity.start(requireContext(), 0xA1, id, coin, coin, "")
            }
            it.dismiss()
        }
        dialog.create(requireActivity()).show()
    }

    /**
     * Reconciles one order detail with entrustList. States 5 and 6 are reported to the subclass as
     * a removal (code 28) by entrustId. Any other state replaces the matching entry in place and
     * reports code 30 with that entry's list index, not its id. If no entry matches, orderIndex
     * stays -1, the list is unchanged and code 30 is still sent with -1.
     */
    private fun updateEntrustOrder(item: EntrustOrder) {
        val state = item.state
        if (state == 5 || state == 6) {
            updateEntrustList(28, entrustList, item.entrustId)
        } else {
            // Linear scan over the whole list; when ids repeat, the last matching index is kept.
            var orderIndex = -1
            val length = entrustList.size - 1
            if (length >= 0) {
                var index = 0
                do {
                    val new = entrustList[index]
                    val j1 = index + 1
                    if (new.entrustId == item.entrustId) {
                        orderIndex = index
                    }
                    if (j1 > length) {
                        break
                    }
                    index = j1
                } while (true)
            }

            if (orderIndex >= 0) {
                entrustList[orderIndex] = item
            }
            updateEntrustList(30, entrustList, orderIndex.toLong())
        }
    }


    /**
     * The order is placed only from the confirm button. If the fragment has no activity, no dialog
     * is created and nothing is placed.
     */
    private fun showTradeConfirm(price: String, amount: String) {
        val dialog = CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM)
        dialog.title = getString(com.alsavo.bitmarket.R.string.dialog_tips)
        dialog.message = getString(com.alsavo.bitmarket.R.string.confrim_price)
        dialog.positiveText = getString(com.alsavo.bitmarket.R.string.confirm)
        dialog.positiveListener = {
            placeOrder(price, amount)
            it.dismiss()
        }
        dialog.negativeText = getString(com.alsavo.bitmarket.R.string.cancel)
        dialog.negativeListener = {
            it.dismiss()
        }

        val dialog2 = activity?.let { dialog.create(it) }
        dialog2?.show()
    }

    //将委托详情转换为委托单
    private fun toEntrustOrder(orderInfo: EntrustOrderInfo): EntrustOrder {

        // Copies the detail fields into the list-row model, so detail responses can be inserted
        // into or matched against entrustList.
        return EntrustOrder(
            orderInfo.entrustId,
            orderInfo.createTime,
            orderInfo.filledNotional,
            orderInfo.filledSize,
            orderInfo.notional,
            orderInfo.price,
            orderInfo.priceAvg,
            orderInfo.side,
            orderInfo.size,
            orderInfo.state,
            orderInfo.tradeMappingName,
            orderInfo.type
        )
    }

    /**
     * Keys 241 (price) and 242 (depth) are sent by subscribeChannels, and their negatives by
     * unsubscribeChannels. Every string embeds the current symbolId and depthPrecision, so this
     * must run after both are updated and after the old negative keys have been sent.
     */
    private fun putSubscriptionKeys() {
        this.subscriptions[241] = this.tradeData.buildPriceSubscription(this.symbolId, 209)
        this.subscriptions[-241] = this.tradeData.buildPriceSubscription(this.symbolId, 210)
        subscriptions[242] =
            tradeData.buildDepthSubscription(this.symbolId, this.depthPrecision, 209)
        subscriptions[-242] =
            tradeData.buildDepthSubscription(this.symbolId, this.depthPrecision, 210)
    }

    /**
     * Adds the parsed amount of the first count entries. Example: amounts "1.5", "2" and "0.5"
     * with count 2 give 3.5. A count of zero or less returns 0.0, and a count larger than
     * items.size throws IndexOutOfBoundsException.
     */
    protected fun sumAmounts(items: List<WsDepthResponse.DepthBean>, count: Int): Double {
        var total = 0.0
        if (count > 0) {
            var i1 = 0
            do {
                val i2 = i1 + 1
                total += NumberUtil.toDouble(items[i1].amount)
                if (i2 >= count) break
                i1 = i2
            } while (true)
        }
        return total
    }

    /**
     * Only type 1, the precision list, changes anything. Example: moving from precision 0 to "2"
     * sends the depth unsubscribe built with 0, rebuilds both depth keys with 2 and sends the new
     * subscribe; after that, onResponse drops depth messages whose precision is not 2. Price keys
     * are left alone. A key that is not an integer makes toInt throw NumberFormatException.
     */
    private fun updatePrecision(type: Int, decimal: String) {

        popupWindow?.dismiss()
        if (type == 1) {
            val subscribeDepth = this.subscriptions[-242] as String?
            if (subscribeDepth != null) {
                WebSocketClient.getInstance().send(65521, subscribeDepth)
            }

            this.depthPrecision = decimal.toInt()
            this.subscriptions[242] =
                this.tradeData.buildDepthSubscription(this.symbolId, this.depthPrecision, 209)
            this.subscriptions[-242] =
                this.tradeData.buildDepthSubscription(this.symbolId, this.depthPrecision, 210)
            val subscribeDepth3 = this.subscriptions[242] as String?
            if (subscribeDepth3 != null) {
                WebSocketClient.getInstance().send(65521, subscribeDepth3)
            }

        }
    }

    /**
     * Focus is taken before the text is set, and the cursor is moved to the end so further typing
     * appends.
     */
    private fun setEditTextValue(amountEt: EditText, amount: String) {
        amountEt.requestFocus()
        amountEt.setText(amount)
        amountEt.setSelection(amountEt.text.length)
    }

    /**
     * Runs in onCreate after viewModel exists. If no mapping is found, coinPair stays BTC/USDT and
     * depthPrecision keeps its value, but the subscription keys are still built for symbolId. A
     * mapping name without "/" makes coins[1] throw.
     */
    protected fun loadTradeMapping() {
        val argument: Bundle? = arguments
        if (argument != null) {
            symbolId = argument.getInt("key_symbol_id", 53)
        }
        tradeMapping = viewModel?.getTradeMapping(symbolId)
        val tradeMappingNew = tradeMapping
        if (tradeMappingNew != null) {
            val coins = tradeMappingNew.name.split("/")
            coinPair[0] = coins[0]
            coinPair[1] = coins[1]
            mappingLoaded = true
            depthPrecision = tradeMappingNew.depthEndPrecision
            // The user fee rate is fetched only when logged in; its result arrives through
            // userRateLiveData.
            if (UserSessionManager.isLoggedIn()) {
                viewModel?.queryUserRate(symbolId)
            }
        }
        putSubscriptionKeys()
    }

    /**
     * Builds the order-type menu once from the trading_order string array. Each row's position
     * maps to orderType as 0→0, 1→1, 2→3, 3→4, and any other position maps to 0. Example: tapping
     * the third row sets orderType 3, so placeOrder sends "limit_maker". Row widths copy the
     * anchor's width at build time only.
     */
    @SuppressLint("InflateParams")
    protected fun showOrderTypePopup(anchorView: TextView) {
        if (orderPopup == null) {
            orderPopup = PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            orderPopup?.isTouchable = true
            orderPopup?.isOutsideTouchable = true
            orderPopup?.elevation = 20F
            val container = inflater.inflate(
                com.alsavo.bitmarket.R.layout.trading_pop_container,
                null,
                false
            ) as LinearLayout
            val order = resources.getStringArray(com.alsavo.bitmarket.R.array.trading_order)
            val count = order.size - 1
            if (count >= 0) {
                var index = 0
                do {
                    // The position is captured per iteration so each click listener keeps its own
                    // index rather than the loop's final value.
                    val i1 = index
                    val i2 = index + 1
                    val item = inflater.inflate(
                        com.alsavo.bitmarket.R.layout.trading_order_type_item,
                        container,
                        false
                    ) as TextView
                    item.text = order[index]
                    item.setOnClickListener {
                        anchorView.text = order[i1]
                        orderType = if (i1 == 0) 0 else when (i1) {
                            1 -> 1
                            2 -> 3
                            3 -> 4
                            else -> {
                                0
                            }
                        }

                        // The subclass reacts to the new orderType before the popup closes.
                        onOrderTypeChanged()
                        val context = context

                        if (context != null) {
                            (it as TextView).setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    com.alsavo.bitmarket.R.color.color_primary
                                )
                            )
                        }

                        orderPopup?.dismiss()
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    }
                    // Inflating with container as root and attachToRoot false gives the row the
                    // container's layout params, so this is not null.
                    val layoutParams = item.layoutParams
                    layoutParams.width = anchorView.width
                    container.addView(item, layoutParams)
                    // The loop runs from 0 through the last array index inclusive.
                    if (i2 <= count) {
                        index = i2
                    } else {
                        break
                    }
                } while (true)
            }

            orderPopup?.contentView = container
        }
        orderPopup?.showAsDropDown(anchorView, 0, 0)
    }

    @SuppressLint("InflateParams")
    protected fun showTradePopup(anchorView: View, type: Int) {
        if (popupWindow == null) {
            this.popupWindow = PopupWindow(-2, -2)
            popupWindow?.isTouchable = true
            popupWindow?.isOutsideTouchable = true
            popupWindow?.elevation = 20f
        }
        when (type) {
            1 -> {
                if (this.decimalLayout == null) {
                    this.decimalLayout = this.inflater.inflate(
                        com.alsavo.bitmarket.R.layout.trading_pop_container,
                        null as ViewGroup?,
                        false as Boolean
                    ) as LinearLayout
                    val mapping = this.tradeMapping
                    if (mapping != null) {
                        // Keys are precision strings compared with depthPrecision; values are the
                        // labels shown.
                        val quotationArray = MapConverter.toSortedStringMap(mapping.quotationPriceMap)
                        for (quotation in quotationArray.entries) {
                            val quotationLayout =
                                this.inflater.inflate(
                                    com.alsavo.bitmarket.R.layout.trading_decimal_item,
                                    this.decimalLayout,
                                    false
                                ) as TextView
                            quotationLayout.width = anchorView.width
                            quotationLayout.text = quotation.value
                            quotationLayout.setOnClickListener {
                                val view = it as TextView
                                // Picking the current precision only closes the popup; any other
                                // choice goes through updatePrecision, which closes it and
                                // resubscribes depth.
                                if (quotation.key != this.depthPrecision.toString()) {
                                    this.updatePrecision(type, quotation.key)
                                    view.text = quotation.value
                                } else {
                                    this.popupWindow?.dismiss()
                                }

                                if (anchorView is TextView) {
                                    anchorView.text = quotation.value
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                            }
                            this.decimalLayout?.addView(quotationLayout)
                        }
                    }
                }

                this.popupWindow?.contentView = this.decimalLayout
            }
            3 -> {
                if (this.actionLayout == null) {
                    this.actionLayout = this.inflater.inflate(
                        com.alsavo.bitmarket.R.layout.trading_action_type,
                        null as ViewGroup?
                    ) as LinearLayout
                    val mapping = this.tradeMapping
                    if (mapping != null) {
                        // The label follows isCollected at build time; it is refreshed because
                        // actionLayout is reset after each successful toggle.
                        if (mapping.isCollected) {
                            this.actionLayout?.findViewById<TextView>(R.id.trading_pop_collect)?.text =
                                this.getText(com.alsavo.bitmarket.R.string.trading_remove_favorites)
                        } else {
                            this.actionLayout?.findViewById<TextView>(R.id.trading_pop_collect)?.text =
                                this.getText(com.alsavo.bitmarket.R.string.trading_add_favorites)
                        }
                    }

                    this.actionLayout?.findViewById<TextView>(R.id.trading_pop_transfer)
                        ?.setOnClickListener {
                            val parentActivity = requireActivity()
                            // The transfer screen opens only when requireLogin returns true; the
                            // popup closes either way.
                            if (UserSessionManager.requireLogin(parentActivity)) {
                                val coin = if (buySide) coinPair[1] else coinPair[0]
                                TransferActivity.startWithCoinFromFragment(
                                    this,
                                    coin,
                                    TransferActivity.FROM_FIAT_TO_SPOT,
                                    0xAA
                                )
                            }

                            popupWindow?.dismiss()
                            SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        }
                    this.actionLayout?.findViewById<TextView>(R.id.trading_pop_collect)
                        ?.setOnClickListener {

                            // Removal passes an empty name and adding passes the pair name.
                            // isCollected itself is flipped later, in the collectLiveData
                            // observer, and only on success; the popup stays open when there is no
                            // mapping.
                            val mapping = tradeMapping
                            if (mapping != null) {
                                if (mapping.isCollected) {
                                    viewModel?.toggleCollect(mapping.symbol, "")
                                    SensorsTracker.PageTracker.trackRemoveFavorite(
                                        "\u73b0\u8d27\u4ea4\u6613",
                                        coinPair[0],
                                        coinPair[1],
                                        mapping.name
                                    )
                                } else {
                                    viewModel?.toggleCollect(mapping.symbol, mapping.name)
                                    SensorsTracker.PageTracker.trackAddFavorite(
                                        "\u73b0\u8d27\u4ea4\u6613",
                                        coinPair[0],
                                        coinPair[1],
                                        mapping.name
                                    )
                                }
                                popupWindow?.dismiss()
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(it)

                        }
                }

                popupWindow?.contentView = this.actionLayout
            }
        }
        popupWindow?.showAsDropDown(anchorView, 0, 0)
    }

    /**
     * Sends the price and depth subscribe strings built by putSubscriptionKeys; each is skipped if
     * its key has not been filled.
     */
    protected fun subscribeChannels() {
        val subscribeDepth = this.subscriptions[241] as String?

        if (subscribeDepth != null) {
            WebSocketClient.getInstance().send(65521, subscribeDepth)
        }
        val subscribeDepth2 = this.subscriptions[242] as String?
        if (subscribeDepth2 != null) {
            WebSocketClient.getInstance().send(65521, subscribeDepth2)
        }

    }

    /**
     * Uses the negative keys, so it must be called before putSubscriptionKeys replaces them with
     * strings for another pair.
     */
    protected fun unsubscribeChannels() {
        val subscribeDepthfalse = this.subscriptions[-241] as String?
        if (subscribeDepthfalse != null) {
            WebSocketClient.getInstance().send(65521, subscribeDepthfalse)
        }
        val subscribeDepth = this.subscriptions[-242] as String?
        if (subscribeDepth != null) {
            WebSocketClient.getInstance().send(65521, subscribeDepth)
        }
    }

    /**
     *限制输入框小数位数
     */
    protected fun limitDecimalInput(s: Editable, isPrice: Boolean) {
        // Digits after the last dot: "1.234" gives 3, while "5." and text with no dot give 0.
        val dotIndex = if (s.contains(".")) (s.length - s.lastIndexOf(".")) - 1 else 0
        var decimalCount = 0
        // The allowed number of decimals is taken from the decimals in the pair's minimum value
        // string. Prices use the minimum buy or sell price; limit-style amounts use the minimum
        // buy or sell count.
        val decimal = when (isPrice) {
            true -> if (buySide) tradeMapping?.minBuyPrice else tradeMapping?.minSellPrice
            else -> {
                when (orderType) {
                    0, 3, 4 -> {
                        if (buySide) tradeMapping?.minBuyCount else tradeMapping?.minSellCount
                    }
                    else -> {
                        if (buySide) tradeMapping?.minBuyPrice else tradeMapping?.minSellCount
                    }
                }
            }
        }

        if (decimal?.contains(".") == true) {
            decimalCount = (decimal.length - decimal.lastIndexOf(".")) - 1
        }

        // Removes at most the last character, plus a dot left at the end. Example: limit "0.01"
        // and text "1.234" give "1.23". With limit "1", "5." is kept, while "5.1" drops the "1"
        // and then the dot, leaving "5".
        if (dotIndex > decimalCount) {
            s.delete(s.length - 1, s.length)
            if (s.endsWith(".")) {
                s.delete(s.length - 1, s.length)
            }
        }


    }

    /**
     * Steps the field by number with BigDecimal, treating an empty field as 0. Results below zero
     * are discarded and leave the text unchanged. Example: "1.50" plus "0.5" gives 2.00, written
     * as "2"; "0.2" minus "0.5" changes nothing. A null number does nothing.
     */
    protected fun adjustAmount(amountEt: EditText, number: String?, isPlus: Boolean) {
        if (number != null) {
            val decimal =
                if (TextUtils.isEmpty(amountEt.text.toString())) BigDecimal("0") else NumberUtil.toBigDecimal(
                    amountEt.text.toString()
                )
            val dec = NumberUtil.toBigDecimal(number)
            val amount = if (isPlus) decimal.add(dec) else decimal.subtract(dec)
            if (amount.toDouble() >= 0.0) {
                val amountStr = amount.stripTrailingZeros().toPlainString()
                setEditTextValue(amountEt, amountStr)
            }
        }
    }

    /**
     * 取消订单
     */
    protected fun cancelOrder(entrustId: String, tradeMappingName: String, entrustItem: EntrustOrder) {
        // The outcome arrives through cancelResultLiveData, which updates the list and the wallet.
        this.viewModel?.cancelEntrust(tradeMappingName, entrustId, entrustItem)
        AnalyticsTracker.logEvent("cancelOrders", "tradePair", tradeMappingName)
    }

    /**
     * Ignores null and the pair already shown. The old subscriptions are removed while the keys
     * still hold the old symbol's strings, then symbolId changes, the subclass rebuilds its views
     * and orders and wallet are refetched. The new keys are built last, but nothing here sends
     * them; subscribeChannels does.
     */
    protected fun changeTradeMapping(newMap: TradeMapping?) {
        if (newMap != null && newMap.symbol != this.symbolId) {
            this.tradeMapping = newMap
            val coins = newMap.name.split("/")
            coinPair[0] = coins[0]
            coinPair[1] = coins[1]
            depthPrecision = newMap.depthEndPrecision
            decimalLayout = null
            // Replaces the passed mapping with the ViewModel's copy for the same symbol, which may
            // be null.
            tradeMapping = viewModel?.getTradeMapping(newMap.symbol)
            unsubscribeChannels()
            symbolId = newMap.symbol
            onSymbolChanged()
            initViews()
            refreshOrders()
            if (UserSessionManager.isLoggedIn()) {
                viewModel?.queryUserRate(newMap.symbol)
            }
            putSubscriptionKeys()
        }
    }

    /**
     * Returns true only if the input passes. A toast or the no-balance dialog is shown for the
     * first failed check, which then returns false.
     */
    protected fun validateOrderInput(price: Editable?, amount: Editable?, cny: Editable?): Boolean {

        when (orderType) {
            // Limit-style orders need both a price and an amount. The amount must reach the pair's
            // minimum count, cny (the total) must reach the minimum total, and the spent balance
            // must cover the order. If tradeMapping is null, only the empty checks run.
            0, 3, 4 -> {
                if (price == null || price.isEmpty()) {
                    Toast.makeText(
                        activity,
                        com.alsavo.bitmarket.R.string.trading_price_tip,
                        0
                    ).show()
                    return false
                }

                if (amount == null || amount.isEmpty()) {
                    Toast.makeText(
                        activity,
                        com.alsavo.bitmarket.R.string.trading_amount_tip,
                        0
                    ).show()
                    return false
                }

                val mappingNew = tradeMapping
                if (mappingNew != null) {
                    val doubleAmount = NumberUtil.toBigDecimal(amount.toString()).toDouble()
                    val times = NumberUtil.toBigDecimal(cny.toString()).toDouble()

                    if (doubleAmount < NumberUtil.toDouble(
                            if (buySide) mappingNew.minBuyCount else mappingNew.minSellCount
                        )
                    ) {
                        Toast.makeText(
                            requireContext(),
                            getString(
                                com.alsavo.bitmarket.R.string.trading_amount_more_tip,
                                (if (buySide) mappingNew.minBuyCount else mappingNew.minSellCount) + " " + coinPair[0]
                            ),
                            0
                        ).show()
                        return false
                    }
                    if (times < NumberUtil.toDouble(
                            if (buySide) mappingNew.minBuyAmount else mappingNew.minSellAmount
                        )
                    ) {
                        Toast.makeText(
                            requireContext(),
                            getString(
                                com.alsavo.bitmarket.R.string.trading_price_more_tip,
                                (if (buySide) mappingNew.minBuyAmount else mappingNew.minSellAmount) + " " + coinPair[1]
                            ),
                            0
                        ).show()

                        return false
                    }

                    // A missing wallet counts as "0", so any positive order then opens the
                    // no-balance dialog.
                    val balance = if (buySide) {
                        NumberUtil.toDouble(buyWallet?.availableBalance ?: "0")
                    } else {
                        NumberUtil.toDouble(
                            sellWallet?.availableBalance ?: "0"
                        )
                    }
                    // Buying spends the quote coin, so the total is compared with buyWallet.
                    // Selling spends the base coin, so the amount is compared with sellWallet.
                    // Example: buying amount 0.5 with total 15000 and an available quote balance
                    // of 10000 opens the dialog.
                    if (if (buySide) times > balance else doubleAmount > balance) {       //检查余额
                        showNoBalanceDialog()
                        return false
                    }
                }
            }

            else -> {     //市价委托
                if (amount == null || amount.isEmpty()) {
                    Toast.makeText(
                        activity,
                        com.alsavo.bitmarket.R.string.trading_price_tip,
                        0
                    ).show()
                    return false
                }

                // For market orders the single field is a quote-coin total when buying and a
                // base-coin quantity when selling; the minimum checks convert it using the last
                // price c.
                val doubleNumber = NumberUtil.toBigDecimal(amount.toString()).toDouble()
                val markePrice = tradeMapping?.c ?: "0"
                if (tradeMapping != null) {
                    // If the last price is "0" or empty, the minimum checks are skipped and only
                    // the balance check runs.
                    if (markePrice != "0" && markePrice.isNotEmpty()) {
                        if (buySide) {
                            // The estimated quantity uses a scale of minBuyCount's length minus 2,
                            // rounded down (the legacy BigDecimal rounding mode 1). Example:
                            // minBuyCount "0.0001" gives scale 4, and 100 divided by a price of
                            // 50000 gives 0.0020, which passes.
                            val filter = tradeMapping!!.minBuyCount.length - 2
                            val containResult =
                                NumberUtil.toBigDecimal(doubleNumber.toString())
                                    .divide(NumberUtil.toBigDecimal(markePrice), filter, 1)
                            val numbeMount = containResult.toDouble()
                            val minBuyCount = NumberUtil.toDouble(tradeMapping?.minBuyCount)
                            if (numbeMount < minBuyCount) {
                                Toast.makeText(
                                    requireContext(), getString(
                                        com.alsavo.bitmarket.R.string.trading_amount_more_tip,
                                        tradeMapping?.minBuyCount + " " + coinPair[0]
                                    ), 0
                                ).show()
                                return false
                            }
                            val g = NumberUtil.toDouble(tradeMapping?.minBuyAmount)
                            if (doubleNumber < g) {
                                Toast.makeText(
                                    requireContext(), getString(
                                        com.alsavo.bitmarket.R.string.trading_price_more_tip,
                                        tradeMapping!!.minBuyAmount + " " + coinPair[1]
                                    ), 0
                                ).show()
                                return false
                            }
                        } else {
                            // The estimated proceeds are quantity times last price. Example: 0.01
                            // at 50000 gives 500, which is compared with minSellAmount once the
                            // quantity passes minSellCount.
                            val amount2 =
                                NumberUtil.toBigDecimal(doubleNumber.toString()).multiply(
                                    NumberUtil.toBigDecimal(markePrice)
                                ).toDouble()
                            if (doubleNumber < NumberUtil.toDouble(
                                    tradeMapping!!.minSellCount
                                )
                            ) {
                                Toast.makeText(
                                    requireContext(), getString(
                                        com.alsavo.bitmarket.R.string.trading_amount_more_tip,
                                        tradeMapping!!.minSellCount + " " + coinPair[0]
                                    ), Toast.LENGTH_SHORT
                                ).show()
                                return false
                            } else if (amount2 < NumberUtil.toDouble(tradeMapping?.minSellAmount)) {
                                Toast.makeText(
                                    requireContext(), getString(
                                        com.alsavo.bitmarket.R.string.trading_price_more_tip,
                                        (tradeMapping?.minSellAmount + " " + coinPair[1])
                                    ), Toast.LENGTH_SHORT
                                ).show()
                                return false
                            }
                        }
                    }
                }

                val balance = if (buySide) NumberUtil.toDouble(
                    buyWallet?.availableBalance ?: "0"
                ) else NumberUtil.toDouble(
                    sellWallet?.availableBalance ?: "0"
                )
                // In both directions the entered number is in the coin being spent, so it is
                // compared directly with that coin's available balance.
                if (doubleNumber > balance) {
                    showNoBalanceDialog()
                    return false
                }
            }
        }

        return true

    }

    /**
     * An empty apiPrice counts as a market price of 0.0. Limit (0) and limit_maker (3) are always
     * confirmed first. Ioc (4) skips the confirmation only when the price is within 5% of the
     * market price. Example: with market 100, a price of 104 is placed at once, while 106 shows
     * the dialog. Market orders are never confirmed.
     */
    protected fun checkAndPlaceOrder(
        apiPrice: CharSequence?,
        price: String,
        amount: String
    ) {
        val marketPrice = if (apiPrice.isNullOrEmpty())
            0.0
        else
            NumberUtil.toBigDecimal(apiPrice.toString()).toDouble()
        when (orderType) {
            0, 3, 4 -> {
                if ((orderType != 4) || (Math.abs(
                        NumberUtil.toBigDecimal(price).toDouble() - marketPrice
                    ) > marketPrice * 0.05)
                ) {
                    showTradeConfirm(price, amount)
                } else {
                    placeOrder(price, amount)
                }
            }
            else -> {
                placeOrder(price, amount)
            }
        }
    }

    /**
     * 交易对小数位精度
     */
    protected fun getDecimalPlaces(isPrice: Boolean): Int {
        // Unlike limitDecimalInput, the amount side always uses the minimum counts, whatever the
        // orderType.
        val decimal = if (isPrice) {
            if (buySide) tradeMapping?.minBuyPrice else tradeMapping?.minSellPrice
        } else {
            if (buySide) tradeMapping?.minBuyCount else tradeMapping?.minSellCount
        }
        // Example: "0.01" gives 2, while "1", a null mapping or a null field give 0.
        var dec = 0
        if (decimal?.contains(".") == true) {
            dec = (decimal.length - decimal.lastIndexOf(".")) - 1
            return dec
        }
        return 0
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == -1) {
            refreshWallet()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both error codes show the same "cannot trade" dialog; onDetach unregisters them, so a
        // callback exists only while the fragment is attached.
        ErrorHandler.getInstance().registerCallback(33001) {
            val dialog = CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM)
            dialog.title = getString(com.alsavo.bitmarket.R.string.dialog_tips)
            dialog.message = getString(com.alsavo.bitmarket.R.string.trading_not_trade_tips)
            dialog.positiveText = getString(com.alsavo.bitmarket.R.string.confirm)
            dialog.positiveListener = {
                it.dismiss()
            }
            dialog.create(requireContext()).show()
        }

        ErrorHandler.getInstance().registerCallback(53002) {
            val dialog = CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM)
            dialog.title = getString(com.alsavo.bitmarket.R.string.dialog_tips)
            dialog.message = getString(com.alsavo.bitmarket.R.string.trading_not_trade_tips)
            dialog.positiveText = getString(com.alsavo.bitmarket.R.string.confirm)
            dialog.positiveListener = {
                it.dismiss()
            }
            dialog.create(requireContext()).show()
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        // The same number is the first argument of every subscription send in this class.
        this.userId = 65521
        // The ViewModel must exist before loadTradeMapping, which reads the mapping and queries
        // the fee rate through it.
        viewModel = ViewModelProvider(this).get(ExchangeViewModel::class.java)
        viewModel?.subscribeUserChannel()
        inflater = LayoutInflater.from(context)
        loadTradeMapping()
        LiveDataBus.getInstance().getTypedChannel(
            "event_key_login_success", Boolean::class
        ).observe(this) {
            loginFlag = if (it) 1 else 0
            // When updates are ignored, the login state is kept in loginFlag instead of being
            // reset.
            if (ignoreUpdates) {
                return@observe
            }
            if (it) {
                refreshOrders()
            } else {
                // On logout the subclass is told to clear the order list (code 29) before
                // onLoggedOut.
                updateEntrustList(29, entrustList, 0L)
                onLoggedOut()
            }
            loginFlag = -1
        }
        viewModel?.walletLiveData?.observe(this) {
            hideLoading()
            if (it.status == DataStatus.SUCCESS) {
                val resp  = it.data
                if (resp != null) {
                    if (resp.success) {
                        // The wallet whose coin matches the base coin becomes sellWallet and the
                        // other becomes buyWallet, whatever order the response lists them in.
                        if (resp.data.walletVO1.coinShortName == coinPair[0]) {
                            sellWallet = resp.data.walletVO1
                            buyWallet = resp.data.walletVO2
                        } else {
                            sellWallet = resp.data.walletVO2
                            buyWallet = resp.data.walletVO1
                        }
                    } else {
                        sellWallet = null
                        buyWallet = null
                    }
                    updateBalanceView()

                }
            }
        }

        viewModel?.entrustResultLiveData?.observe(this) {
            if (it != null && it.success) {
                val result = it.data.result
                // Market orders only refresh the wallet. Other types enter new-order mode and
                // fetch the order detail, so the orderInfo observer can insert it at the top of
                // the list.
                if (result) {
                    if (orderType == 1) {
                        refreshWallet()
                    } else {
                        newOrderState = 1
                        viewModel?.queryEntrustDetail((it.data.orderId))
                    }
                    Toast.makeText(
                        activity,
                        com.alsavo.bitmarket.R.string.trading_order_placed,
                        0
                    )
                        .show()
                }
            }
        }
        viewModel?.entrustOrdersLiveData?.observe(this) {
            hideLoading()
            if (it.status == DataStatus.SUCCESS) {
                val resp = it.data
                if (resp != null) {
                    val entrusts = resp.data
                    if (entrusts != null) {
                        entrustList.clear()
                        entrustList.addAll(entrusts)
                        // Replaces the whole list; code 29 is sent when the response is empty, 26
                        // otherwise. A null data field leaves the list as it was.
                        updateEntrustList(if (entrusts.isEmpty()) 29 else 26, entrustList, 0L)
                    }
                }
            }
        }

        viewModel?.orderInfoLiveData?.observe(this) {
            // Details for another pair are ignored, so a late response after a pair switch does
            // not touch the list.
            if (it.data.tradeMappingName != tradeMapping?.name) {
                return@observe
            }

            val toEntrustOrder = toEntrustOrder(it.data)

            // A queued trade_success detail is applied only outside new-order mode.
            if (pendingEntrustIds.contains(toEntrustOrder.entrustId) && newOrderState == 0) {
                pendingEntrustIds.remove(toEntrustOrder.entrustId)
                updateEntrustOrder(toEntrustOrder)
            }
            // In new-order mode the order is inserted at index 0 unless an equal entry exists,
            // code 27 is sent and the mode ends.
            if (newOrderState == 1) {
                if (!entrustList.contains(toEntrustOrder)) {
                    entrustList.add(0, toEntrustOrder)
                    updateEntrustList(27, entrustList, 0L)
                }
                newOrderState = 0
            }
            // Queued ids are fetched one per response, starting with the first, and each answer
            // returns here. When the queue is empty, this detail is also applied through
            // updateEntrustOrder.
            if (pendingEntrustIds.isNotEmpty()) {
                viewModel?.queryEntrustDetail(pendingEntrustIds[0])
            }else {
                updateEntrustOrder(toEntrustOrder)
            }
            refreshWallet()
        }
        viewModel?.cancelResultLiveData?.observe(this) {
            if (it.success) {
                // A subMsg of "-1" clears the list with code 29. Any other value is parsed as the
                // cancelled entrust id for code 28, and a non-numeric value makes toLong throw.
                if (it.subMsg == "-1") {
                    updateEntrustList(29, entrustList, 0L)
                } else {
                    this.updateEntrustList(28, this.entrustList, it.subMsg.toLong())
                }
                refreshWallet()
                Toast.makeText(activity, com.alsavo.bitmarket.R.string.trading_canceled, Toast.LENGTH_SHORT)
                    .show()
            }
        }

        // Registered only if already logged in at creation; a later login registers it through the
        // second login observer below.
        if (UserSessionManager.isLoggedIn()) {
            viewModel?.userRateLiveData?.observe(this) {
                if (it.status == DataStatus.SUCCESS && null != it.data) {
                    this.userRate = it.data
                }
            }
        }

        viewModel?.collectLiveData?.observe(this) {
            if (it) {
                //重置popupwindow中actionLayout的布局
                actionLayout = null
                val mapping = tradeMapping
                if (mapping != null) {

                    // The toast reflects the state before the flip: a pair that was collected gets
                    // the remove message, then isCollected is inverted.
                    if (mapping.isCollected) {
                        Toast.makeText(
                            activity,
                            com.alsavo.bitmarket.R.string.remove_success,
                            0
                        ).show()
                    } else {
                        Toast.makeText(
                            activity,
                            com.alsavo.bitmarket.R.string.add_success,
                            0
                        ).show()
                    }
                    mapping.isCollected = !mapping.isCollected
                }
            }
        }

        LiveDataBus.getInstance().getTypedChannel(
            "event_key_favorite",
            Int::class
        ).observe(this) {
            // A favorite change made elsewhere for this pair copies isCollected from Provider into
            // the local mapping.
            if (it != null && it == this.symbolId) {
                val mappingNew = Provider.instance.findMappingBySymbol(symbolId)
                if (mappingNew != null) {
                    val isCollected = mappingNew.isCollected
                    if (tradeMapping != null) {
                        tradeMapping!!.isCollected = isCollected
                    }
                }
            }
        }

        LiveDataBus.getInstance().getTypedChannel(
            "event_key_login_success",
            Boolean::class
        ).observe(this) {
            if (it) {
                viewModel?.userRateLiveData?.observe(this) {
                    if (it.status == DataStatus.SUCCESS && null != it.data) {
                        this.userRate = it.data
                    }
                }
            }
        }


    }

    /**
     * Called only for depth messages of the current symbol and precision whose body differs from
     * the previous one, and only while the activity is alive.
     */
    protected abstract fun updateDepthView(depthResponse: WsDepthResponse)

    protected abstract fun updatePriceView(priceResponse: WSPrice)

    protected abstract fun updateBalanceView()

    protected abstract fun initViews()
    protected abstract fun onOrderTypeChanged()

    protected abstract fun onLoggedOut()
    protected abstract fun onSymbolChanged()

    /**
     * Codes used by this class: 26 list loaded and not empty, 27 order inserted at index 0, 28
     * order removed (entrustId is its id), 29 list empty or cleared, 30 order updated in place
     * (the last argument is its list index, or -1).
     */
    protected abstract fun updateEntrustList(type: Int, entrusts: ArrayList<EntrustOrder>, entrustId: Long)

    protected abstract fun hideLoading()

    override fun onDetach() {
        ErrorHandler.getInstance().unregisterCallback(33001)
        ErrorHandler.getInstance().unregisterCallback(53002)
        super.onDetach()
    }

    /**
     * Unsubscribes and removes the listener, so onResponse receives messages only between onResume
     * and onPause.
     */
    override fun onPause() {
        super.onPause()
        unsubscribeChannels()
        WebSocketClient.getInstance().removeListener(this)
    }

    /**
     * Sends the subscriptions currently held in the positive keys, then starts listening.
     */
    override fun onResume() {
        super.onResume()
        subscribeChannels()
        WebSocketClient.getInstance().addListener(this)
    }

    /**
     * The account notify channel, which delivers new_entrust, trade_success and cancel_entrust, is
     * subscribed only when logged in.
     */
    override fun onStart() {
        super.onStart()
        if (UserSessionManager.isLoggedIn()) {
            WebSocketClient.getInstance().send(65522, tradeData.buildNotifySubscription())
        }
    }

    /**
     * Fetches the first page of up to 30 open orders; -1 asks for all pairs. The result arrives
     * through entrustOrdersLiveData.
     */
    protected fun requestOpenOrders(coin: Int) {
        if (UserSessionManager.isLoggedIn()) {
            viewModel?.queryEntrusts(coin, "4,5", 1, 30)
        }
    }

    protected fun refreshOrders() {
        // showAllSymbols decides whether open orders cover every pair or only symbolId.
        requestOpenOrders(if (showAllSymbols) -1 else symbolId)
        refreshWallet()
    }

    protected fun refreshWallet() {
        if (UserSessionManager.isLoggedIn()) {
            viewModel?.queryWallet(symbolId)
        }
    }

    protected fun refreshUserRate() {
        if (UserSessionManager.isLoggedIn()) {
            viewModel?.queryUserRate(symbolId)
        }
    }

    /**
     * Dispatches on the message's "subscribe" field. Loading is hidden for every message, even
     * when ignoreUpdates then discards it.
     */
    override fun onResponse(wsResponse: WsResponse) {

        super.onResponse(wsResponse)
        hideLoading()
        if (ignoreUpdates) return
        when (wsResponse.getString("subscribe")) {
            "price" -> {
                val priceResponse = wsResponse.parse(WSPrice::class.java) ?: return
                val priceData = priceResponse.data ?: return
                if (priceResponse.symbol == symbolId) {
                    // Only quotes whose local starts with the app's configured rate are applied.
                    if (priceResponse.local.startsWith(
                            MyApplication.getInstance().config.rate
                        )
                    ) {
                        // Mapping fields are updated before the duplicate check, so the last price
                        // c used in market-order validation stays current even when the view
                        // update is skipped.
                        val tradeMappingNew = tradeMapping
                        if (tradeMappingNew != null) {
                            tradeMappingNew.o = priceData.o
                            tradeMappingNew.h = priceData.h
                            tradeMappingNew.l = priceData.l
                            tradeMappingNew.v = priceData.v
                            tradeMappingNew.c = priceData.c
                            tradeMappingNew.increase = priceData.increase
                            tradeMappingNew.fluctuation = priceData.fluctuation
                            tradeMappingNew.rate = priceData.rate
                            tradeMappingNew.sign = priceData.sign
                        }

                        val newSingStr = SignUtil.encrypt(wsResponse.body)
                        // The first price message always passes; after that, a body identical to
                        // the previous one is skipped.
                        if (lastPriceSign.isNotEmpty()) {
                            if (lastPriceSign == newSingStr) return
                        }
                        lastPriceSign = newSingStr
                        val currentActivity = activity
                        if (currentActivity != null) {
                            if (ActivityUtil.isAlive(
                                    currentActivity
                                )
                            ) {
                                updatePriceView(priceResponse)
                            }
                        }
                    }
                }
            }

            "depth" -> {
                val depthResponse = wsResponse.parse(WsDepthResponse::class.java) ?: return
                this.latestDepth = depthResponse
                // Precision must match depthPrecision, so messages still arriving for an old
                // precision after updatePrecision are dropped.
                if (depthResponse.symbol == this.symbolId && depthResponse.precision == this.depthPrecision) {
                    val newSingStr = SignUtil.encrypt(wsResponse.body)
                    if (lastDepthSign == newSingStr) return
                    lastDepthSign = newSingStr
                    this.depthResponse = depthResponse
                    val currentActivity = activity
                    if (currentActivity != null) {
                        if (ActivityUtil.isAlive(
                                currentActivity
                            )
                        ) {
                            updateDepthView(depthResponse)
                        }
                    }
                }
            }

            "notify" -> {
                val notifyResponse = wsResponse.parse(WsNotifyResponse::class.java)
                val data = notifyResponse?.data ?: return
                // new_entrust enters new-order mode and fetches the detail. trade_success is
                // queued while a new order is pending and fetched at once otherwise.
                // cancel_entrust removes the order from the list without a network call.
                when (data.event) {
                    "new_entrust" -> {
                        this.newOrderState = 1
                        viewModel?.queryEntrustDetail(data.entrustId)
                    }
                    "trade_success" -> {
                        if (newOrderState == 1) {
                            this.pendingEntrustIds.add(data.entrustId)
                        } else {
                            viewModel?.queryEntrustDetail(data.entrustId)
                        }
                    }
                    "cancel_entrust" -> {
                        updateEntrustList(28, entrustList, data.entrustId)
                    }
                }
            }
        }

        // Reached only when no branch above returned early.
        wsResponse.recycle()
    }
}
