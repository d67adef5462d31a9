/*
 * Drives a spot-trading screen: the order form (buy or sell, limit or market, price and quantity
 * with fee-inclusive totals), live ticker, order-book depth lists and the list of open orders. The
 * fragment only renders and collects input, while the CommonFragment base holds the shared state
 * it reads back (the pair, side, order type, balances, fee rates, depth limit and cached depth
 * response) and calls the update and fill overrides below when data arrives. Input flows from the
 * text watchers and click handlers into the base through calls such as sendOrder and
 * cancelEntrust. Results return through updateWallets, updateDepthInfo, updatePrice and
 * setEntrustList, which redraw the views.
 */
package com.albera.bitmarket.biz.trading.exchange

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.common.TradeMapTransmit
import com.albera.bitmarket.biz.market.detail.DetailActivity
import com.albera.bitmarket.biz.market.pairs.PairSelectActivity
import com.albera.bitmarket.biz.trading.data.model.EntrustOrder
import com.albera.bitmarket.biz.trading.data.model.WSPrice
import com.albera.bitmarket.biz.trading.history.CurrentEntrustActivity
import com.albera.bitmarket.net.ws.response.WsDepthResponse
import com.albera.bitmarket.widget.DepthView
import com.albera.core.util2.gone as hide
import com.albera.core.util2.isVisible
import com.albera.core.util2.visible as show
import com.albera.core.util.AccountStore
import com.albera.core.util.AmountFormatter
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.KeyboardUtils
import com.albera.core.util.NumberFormatter
import com.albera.core.util.PercentFormatter
import com.albera.core.util.TextWatcherAdapter
import com.albera.core.widget.FontIconDrawableTextView
import kotlinx.android.synthetic.main.trading_exchange_v.*
import java.math.BigDecimal

/**
 * Implements the base's render hooks and acts as the single click listener for the form, so every
 * button is routed through onClick by view id.
 */
class ExchangeFragmentV : CommonFragment(), View.OnClickListener {

    companion object Factory {
        /**
         * The pair goes in under "key_pair_dto" and the starting side under "key_model" (true
         * means buy). fillTransmitInfo reads that flag back to pick the initial side.
         */
        fun newInstance(transmit: TradeMapTransmit?, model: Boolean): ExchangeFragmentV {
            val exchangeFragment = ExchangeFragmentV()
            val bundle = Bundle()
            bundle.putParcelable("key_pair_dto", transmit)
            bundle.putBoolean("key_model", model)
            exchangeFragment.arguments = bundle
            return exchangeFragment
        }
    }

    override fun getContentResId(): Int {
        return R.layout.trading_exchange_v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar is installed as the action bar only on the first open, but
        // updateUIPartialInfo below still sets both the action bar title and the toolbar title.
        if (isFirstOpenPage()) {
            setSupportActionBar(exchange_toolbar)
        }
        // Order matters here. The title and header are filled and the side is switched before
        // listeners are bound, and refreshData runs last so incoming data lands on views that are
        // already set up.
        updateUIPartialInfo()
        fillTransmitInfo()
        bindClickListeners()
        refreshData()
    }

    /**
     * The visibility flag is passed on first. On becoming visible, the fragment reloads local data
     * if needed, refreshes the title and redoes the work for the current depth tab. Both tabs
     * resubscribe with -1.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        setIsOpenPageFont(hidden)
        if (!hidden) {
            if (!isLocalDataLoaded()) {
                initLocalData()
            }
            updateUIPartialInfo()
            // On tab 1 the data is fetched again. On tab 0 the open-order list is reset to the
            // empty placeholder and the balance line falls back to zero until new wallet data
            // arrives.
            if (currentDepthTabPosition() == 1) {
                refreshData()
                resubscribeTopic(-1)
            } else if (currentDepthTabPosition() == 0) {
                exchange_order_container.removeAllViews()
                exchange_order_container.addView(buildEmptyHolder())
                fillAvailableBalance()
                resubscribeTopic(-1)
            }
            closeHistoryDB()
        }
    }

    private fun bindClickListeners() {
        exchange_decimals.setOnClickListener(this)
        exchange_depth_type.setOnClickListener(this)
        exchange_buy.setOnClickListener(this)
        exchange_sell.setOnClickListener(this)
        exchange_order_type.setOnClickListener(this)
        exchange_price_plus.setOnClickListener(this)
        exchange_price_less.setOnClickListener(this)
        exchange_quantity_plus.setOnClickListener(this)
        exchange_quantity_less.setOnClickListener(this)
        exchange_percent_25.setOnClickListener(this)
        exchange_percent_50.setOnClickListener(this)
        exchange_percent_75.setOnClickListener(this)
        exchange_percent_100.setOnClickListener(this)
        // Only submit, more and detail are debounced, because they send an order or open a screen.
        // A double tap must not fire twice.
        exchange_submit.setOnClickListener(DebouncedClickListener(this))
        exchange_more.setOnClickListener(DebouncedClickListener(this))
        exchange_detail.setOnClickListener(DebouncedClickListener(this))

        exchange_price_input.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable?) {
                editable?.run {
                    // The true flag marks this as the price field. The quantity watcher passes
                    // false for the same check.
                    clearPriceResetPairsError(editable, true)
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Without a pair nothing is computed. Any parse failure (for example a non-numeric
                // last price or a lone ".") is swallowed by the catch below, leaving the previous
                // estimate and total on screen.
                val transmit = getFirstTransmit() ?: return
                try {
                    if (transmit.rate.isNotEmpty()) {
                        val price = transmit.rate.toFloat()
                        val buyPrice = if (TextUtils.isEmpty(s)) 0.0f else s.toString()
                            .toFloat()
                        // The estimate scales the pair's local rate by typed price over last
                        // price. With rate 7, typed price 110 and last price 100, the result is 7
                        // * 110 / 100 = 7.7, shown with the local sign.
                        val result = (price * buyPrice / exchange_price.text.toString()
                            .toFloat()).toString()
                        // 0.0025 is the fallback fee. For buys it is replaced by the larger of the
                        // user's maker and taker rates. Sells keep 0.0025 in this total.
                        var rate = 0.0025
                        val bigDecimal = BigDecimal(result).toPlainString()
                        exchange_estimate.text = getString(
                            R.string.estimate_price, bigDecimal + " "
                                    + transmit.sign
                        )
                        if (isBuyMode()) {
                            val userRate = getExchangeRate()
                            if (userRate != null) {
                                rate = Math.max(
                                    userRate.makerRate.toDouble(),
                                    userRate.takerRate.toDouble()
                                )
                            }
                        }

                        val surplus =
                            if (TextUtils.isEmpty(s.toString())) "0" else s.toString()
                        val amount =
                            if (TextUtils.isEmpty(exchange_quantity_input.text.toString())) {
                                "0"
                            } else {
                                exchange_quantity_input.text.toString()
                            }
                        // A zero or empty quantity gives a total of 0 without touching the price.
                        // Otherwise total = quantity * price * (1 + fee). With quantity 2, price
                        // 10 and fee 0.0025, the total is 20.05.
                        val total = if (amount.toDouble() == 0.0) {
                            BigDecimal("0")
                        } else {
                            BigDecimal(amount).multiply(BigDecimal(surplus)).multiply(
                                BigDecimal((1 + rate).toString())
                            )
                        }
                        // stripTrailingZeros plus toPlainString keeps the total free of exponent
                        // notation and trailing zeros. It is labelled with the second symbol name.
                        exchange_total.text = getString(
                            R.string.trade_amount_format,
                            total.stripTrailingZeros().toPlainString() + " " + getSymbolNames()[1]
                        )

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        exchange_quantity_input.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable?) {
                editable?.run {
                    clearPriceResetPairsError(editable, false)
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // In order type 1 the total view is hidden and the quantity field holds a total
                // rather than an amount, so no fee-inclusive total is computed.
                if (currentOrderType() == 1) {
                    return
                }
                try {
                    var rate = 0.0025
                    if (isBuyMode()) {
                        val userRate = getExchangeRate()
                        if (userRate != null) {
                            rate = Math.max(
                                userRate.makerRate.toDouble(),
                                userRate.takerRate.toDouble()
                            )
                        }
                    }
                    // This mirrors the price watcher with the operands swapped: the typed text is
                    // the quantity, and the price comes from the price field, with 0 when that
                    // field is empty.
                    val amount = if (TextUtils.isEmpty(s.toString())) "0" else s.toString()
                    val price = if (TextUtils.isEmpty(
                            exchange_price_input.text.toString()
                        )
                    )
                        "0"
                    else
                        exchange_price_input.text.toString()
                    val total = if (amount.toDouble() == 0.0) {
                        BigDecimal("0")
                    } else {
                        BigDecimal(amount).multiply(BigDecimal(price)).multiply(
                            BigDecimal((1 + rate).toString())
                        )
                    }
                    exchange_total.text = getString(
                        R.string.trade_amount_format,
                        total.stripTrailingZeros().toPlainString() + " " + getSymbolNames()[1]
                    )

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // Tapping a depth row copies its price into the price field, but only for order type 0 and
        // not for the "--" placeholder label. The price watcher then recomputes the estimate and
        // total.
        exchange_buy_depth.setOnItemClickListener { label, _ ->
            if (label?.toString() != "--" && currentOrderType() == 0) {
                exchange_price_input.setText(label)
            }
        }
        exchange_sell_depth.setOnItemClickListener { label, _ ->
            if (label?.toString() != "--" && currentOrderType() == 0) {
                exchange_price_input.setText(label)
            }
        }
    }

    /**
     * Fills the quantity field from a share of the available balance. Buys draw on the exchange
     * balance and sells on the sell-coin balance. Nothing happens while the relevant balance is
     * unknown.
     */
    private fun fillAmountByPercent(percent: Float) {
        if (isBuyMode()) {
            val balance = getExchangeBalance()
            if (balance?.availableBalance != null) {
                if (currentOrderType() == 0) {
                    //限价单，扣除手续费
                    val priceStr = exchange_price_input.text.toString()
                    // With no price the quantity can't be derived, so the selected percent chip is
                    // cleared instead of leaving a misleading selection.
                    if (priceStr.isEmpty()) {
                        exchange_percent_tabs.clearCheck()
                        return
                    }
                    val price = priceStr.toDouble()
                    if (price != 0.0) {
                        var rate = 0.0025
                        val userRate = getExchangeRate()
                        if (userRate != null) {
                            rate = Math.max(
                                userRate.makerRate.toDouble(),
                                userRate.takerRate.toDouble()
                            )
                        }
                        // The quantity is balance * (1 - fee) * percent / price. With a balance of
                        // 1000, a fee of 0.0025, 50% and price 20, that is 1000 * 0.9975 * 0.5 /
                        // 20 = 24.9375. A price of 0 empties the field rather than dividing by
                        // zero.
                        val balanceValue = balance.availableBalance.toDouble()
                        exchange_quantity_input.setText(BigDecimal.valueOf(balanceValue * (1 - rate) * percent / price).toPlainString())
                    } else {
                        exchange_quantity_input.setText("")
                    }
                } else {
                    //市价单
                    if (percent == 1f) {
                        // At 100% the balance string is copied verbatim, which avoids any rounding
                        // from the double multiply. Other shares set balance * percent, or an
                        // empty field when that comes to 0.
                        exchange_quantity_input.setText(balance.availableBalance)
                    } else {
                        val balanceValue = balance.availableBalance.toDouble()
                        val value = balanceValue * percent
                        if (value != 0.0) {
                            exchange_quantity_input.setText(BigDecimal.valueOf(value).toPlainString())
                        } else {
                            exchange_quantity_input.setText("")
                        }
                    }
                }
            }
        } else {
            // Sell orders ignore the order type and fee and set the quantity as a share of the
            // coin balance. For example, a 2.5 balance at 25% gives 0.625.
            val balance = getSellCoinBalance()
            if (balance?.availableBalance != null) {
                if (percent == 1f) {
                    exchange_quantity_input.setText(balance.availableBalance)
                } else {
                    val balanceValue = balance.availableBalance.toDouble()
                    val value = balanceValue * percent
                    if (value != 0.0) {
                        exchange_quantity_input.setText(BigDecimal.valueOf(value).toPlainString())
                    } else {
                        exchange_quantity_input.setText("")
                    }
                }
            }
        }
    }

    /**
     * updateOrderSide runs first so that isBuyMode reflects the new side before updateWallets
     * reads it at the end.
     */
    private fun switchOrderSide(isBuy: Boolean) {
        updateOrderSide(isBuy)
        if (isBuy) {
            exchange_buy.isChecked = true
            exchange_submit.text = getText(R.string.buy)
            exchange_submit.setBackgroundResource(R.drawable.bg_green)
            // In order type 1 the quantity field holds a total. Its hint switches between the
            // second symbol name for buys and the first for sells, and any old value is cleared
            // because it was in the other unit.
            if (currentOrderType() == 1) {
                exchange_quantity_input.setText("")
                exchange_quantity_input.hint = getString(R.string.trade_total, getSymbolNames()[1])
            }
        } else {
            exchange_sell.isChecked = true
            exchange_submit.text = getText(R.string.sell)
            exchange_submit.setBackgroundResource(R.drawable.bg_red)
            if (currentOrderType() == 1) {
                exchange_quantity_input.setText("")
                exchange_quantity_input.hint = getString(R.string.trade_total, getSymbolNames()[0])
            }
        }
        updateWallets()
    }

    @SuppressLint("SetTextI18n")
    override fun fillTransmitInfo() {
        // The header is seeded from the pair snapshot until the first price push arrives through
        // updatePrice.
        getFirstTransmit()?.run {
            exchange_price.text = close
            exchange_high.text = high
            exchange_low.text = low
            exchange_vol.text = volume
            exchange_price_local.text = "$rate $sign"
            exchange_price_change.text = PercentFormatter.format(fluctuation)
            exchange_decimals.text = getString(R.string.depth_decimal_format, depthEndPrecision)
        }
        // The balance, estimate and total start at zero. updateWallets replaces the balance once
        // wallet data is loaded.
        exchange_avail.text = getString(R.string.useable_btc, "0", getSymbolNames()[1])
        exchange_estimate.text = getString(R.string.estimate_price, "0")
        exchange_total.text =
            getString(R.string.trade_amount_format, "0")
        exchange_order_type.text = resources.getStringArray(R.array.trade_order)[0]
        // The starting side comes from the "key_model" argument. Without arguments the side is
        // left as it is.
        arguments?.let {
            val buy = it.getBoolean("key_model")
            switchOrderSide(buy)
        }
        // The depth caches are emptied so that rows from a previously shown pair are not drawn
        // before new depth data arrives.
        exchange_buy_depth.emptyCache()
        exchange_sell_depth.emptyCache()
        setEmptyHolderView(exchange_order_empty)
        // Scrolling clears focus from both inputs so that editing stops once the user moves away
        // from the form.
        exchange_scroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            exchange_price_input.clearFocus()
            exchange_quantity_input.clearFocus()
        })
        // Pull-to-refresh reloads orders, wallets and market data together. The spinner is stopped
        // by updateWallets, updateCookie or setEntrustList.
        exchange_refresh.setOnRefreshListener {
            refreshCurrentOrders()
            refreshWallets()
            refreshData()
        }

        exchange_toolbar.setOnClickListener {
            // Request code 192 is matched in onActivityResult, which swaps to the chosen pair.
            PairSelectActivity.startForResult(
                this@ExchangeFragmentV,
                getFirstTransmit()?.name,
                192
            )
        }
    }

    /**
     * Only resets the label to zero for the side's currency. It does not read any balance.
     */
    override fun fillAvailableBalance() {
        if (isBuyMode()) {
            exchange_avail.text = getString(R.string.useable_btc, "0", getSymbolNames()[1])
        } else {
            exchange_avail.text = getString(R.string.useable_btc, "0", getSymbolNames()[0])
        }
    }

    /**
     * Type 0 shows the total and estimate and uses an amount hint. Any other type overlays the
     * shadow, hides both and asks for a total in the side's currency. Both inputs and the percent
     * chip are reset because old values no longer fit the new mode.
     */
    override fun updateOrderTypeChanged() {
        if (currentOrderType() == 0) {
            exchange_market_order_shadow.hide()
            exchange_total.show()
            exchange_estimate.show()
            exchange_quantity_input.setHint(R.string.amount)
        } else {
            exchange_market_order_shadow.show()
            exchange_total.hide()
            exchange_estimate.hide()
            val btc = if (isBuyMode()) {
                getSymbolNames()[1]
            } else {
                getSymbolNames()[0]
            }
            exchange_quantity_input.hint = getString(R.string.trade_total, btc)
        }
        exchange_price_input.setText("")
        exchange_quantity_input.setText("")
        exchange_percent_tabs.clearCheck()
    }

    /**
     * The balance is read for the current side. If none is cached, "0" is shown. A null
     * availableBalance inside a cached balance is passed to the format as is.
     */
    override fun updateWallets() {
        exchange_refresh.isRefreshing = false
        var availableBalance: String? = "0"
        if (isBuyMode()) {
            if (getExchangeBalance() != null) {
                availableBalance = getExchangeBalance()?.availableBalance
            }
            exchange_avail.text =
                getString(R.string.useable_btc, availableBalance, getSymbolNames()[1])
        } else {
            if (getSellCoinBalance() != null) {
                availableBalance = getSellCoinBalance()?.availableBalance
            }
            exchange_avail.text =
                getString(R.string.useable_btc, availableBalance, getSymbolNames()[0])
        }
        // The percent chip is cleared because the balance it was computed from may have changed.
        exchange_percent_tabs.clearCheck()
    }

    override fun updateCookie() {
        exchange_refresh.isRefreshing = false
    }

    override fun updateUIPartialInfo() {
        (activity as AppCompatActivity).supportActionBar?.title = getFirstTransmit()?.name
        exchange_toolbar.title = getFirstTransmit()?.name
    }

    /**
     * Called after an order is handled. It clears both fields and hides the keyboard.
     */
    override fun resetOrderInputs() {
        exchange_price_input.setText("")
        exchange_quantity_input.setText("")
        KeyboardUtils.hideKeyboard(activity)
    }

    override fun updateDepthInfo(depthResponse: WsDepthResponse) {
        // A push without a data body is ignored, so the last drawn depth stays on screen.
        if (depthResponse.data == null) {
            return
        }
        updateBuyDepth(depthResponse.data.buys)
        updateSellDepth(depthResponse.data.sells)
    }

    @SuppressLint("SetTextI18n")
    override fun updatePrice(priceResponse: WSPrice) {
        // Ticker fields update only when the push carries data. The last price and the colour of
        // the change badge are set only while the fragment is attached to an activity.
        priceResponse.data?.run {
            exchange_high.text = h
            exchange_low.text = l
            exchange_vol.text = v
            exchange_price_local.text = "$rate$sign"
            exchange_price_change.text = PercentFormatter.format(fluctuation)
            activity?.let {
                exchange_price.text = c
                // "1" selects the up background, "0" the down background and any other value the
                // neutral one.
                when (increase) {
                    "1" -> exchange_price_change.setBackgroundResource(R.drawable.corners_tv_up)
                    "0" -> exchange_price_change.setBackgroundResource(R.drawable.corners_tv_down)
                    else -> exchange_price_change.setBackgroundResource(R.drawable.corners_tv)
                }
            }
        }
    }

    /**
     * The refresh spinner stops for every action. Each action keeps child i of the order container
     * paired with entrusts[i], which the remove and update branches rely on.
     */
    override fun setEntrustList(action: Int, entrusts: ArrayList<EntrustOrder>, entrustId: Long) {
        exchange_refresh.isRefreshing = false
        when (action) {
            // Rebuilds the whole list. Prices and sizes are reformatted in place to the pair's
            // scales, and every row except the first shows a divider.
            26 -> {
                exchange_order_container.removeAllViews()
                for ((index, info) in entrusts.withIndex()) {
                    val holder = EntrustItemView(requireContext(), null)
                    exchange_order_container.addView(holder)
                    info.price =
                        NumberFormatter.format(info.price, decimalScale(true))
                    info.size =
                        NumberFormatter.format(info.size, decimalScale(false))
                    holder.bind(info, index != 0)
                    holder.setCancelCallback { id, symbolName -> cancelEntrust(id, symbolName) }
                }
            }
            27 -> {
                // A lone FontIconDrawableTextView child is taken to be the empty placeholder and
                // is removed before the first real row is added.
                if (exchange_order_container.childCount == 1 &&
                    exchange_order_container.getChildAt(0) is FontIconDrawableTextView
                ) {
                    exchange_order_container.removeAllViews()
                }
                val holder = EntrustItemView(requireContext(), null)
                holder.hideDivider()
                // The new order goes on top without a divider. The row that was on top then gets
                // its divider back.
                exchange_order_container.addView(holder, 0)
                entrusts[0].apply {
                    price =
                        NumberFormatter.format(price, decimalScale(true))
                    size =
                        NumberFormatter.format(size, decimalScale(false))
                    holder.bind(this, false)
                }
                holder.setCancelCallback { id, symbolName -> cancelEntrust(id, symbolName) }
                if (exchange_order_container.childCount > 1) {
                    (exchange_order_container.getChildAt(1) as EntrustItemView).showDivider()
                }
            }
            28 -> {
                // The index is found by matching entrustId in the list, and the view at the same
                // index is removed. If the id is absent, nothing is removed.
                var removeIndex = -1
                for ((index, order) in entrusts.withIndex()) {
                    if (order.entrustId == entrustId) {
                        removeIndex = index
                        break
                    }
                }
                if (removeIndex != -1) {
                    exchange_order_container.removeView(exchange_order_container.getChildAt(removeIndex))
                    entrusts.removeAt(removeIndex)
                }
                // When the list becomes empty the placeholder is shown. Otherwise the new top row
                // loses its divider.
                if (exchange_order_container.childCount == 0) {
                    exchange_order_container.addView(buildEmptyHolder())
                } else {
                    if (exchange_order_container.getChildAt(0) is EntrustItemView) {
                        (exchange_order_container.getChildAt(0) as EntrustItemView).hideDivider()
                    }
                }
            }
            // Drops all rows and shows the empty placeholder.
            29 -> {
                exchange_order_container.removeAllViews()
                exchange_order_container.addView(buildEmptyHolder())
            }
            30 -> {
                // Here entrustId is used as a list index rather than an id. The row at that
                // position is refreshed in place only if it is an order row.
                if (exchange_order_container.getChildAt(entrustId.toInt()) is EntrustItemView) {
                    with(exchange_order_container.getChildAt(entrustId.toInt()) as EntrustItemView) {
                        entrusts[entrustId.toInt()].also {
                            it.price = NumberFormatter.format(it.price, decimalScale(true))
                            it.size = NumberFormatter.format(it.size, decimalScale(false))
                            setEntrust(it)
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                192 -> {
                    // The inputs are cleared before the pair is swapped so that a price typed for
                    // the old pair can't carry over.
                    exchange_price_input.setText("")
                    exchange_quantity_input.setText("")
                    swapPair(data?.getParcelableExtra<TradeMapTransmit>("trade_map"))
                }
                193 -> {
                    // 193 is the open-orders screen started from exchange_more. Returning from it
                    // reloads data.
                    refreshData()
                }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.exchange_buy -> switchOrderSide(true)
            R.id.exchange_sell -> switchOrderSide(false)
            R.id.exchange_order_type -> showOrderTypeMenu(view as TextView)
            // The price steppers use the side's minimum price as the step value.
            R.id.exchange_price_plus -> {
                val symbol =
                    if (isBuyMode()) {
                        getSymbolParams()?.minBuyPrice
                    } else {
                        getSymbolParams()?.minSellPrice
                    }
                stepInput(exchange_price_input, symbol, true)
            }
            R.id.exchange_price_less -> {
                val symbol = if (isBuyMode()) {
                    getSymbolParams()?.minBuyPrice
                } else {
                    getSymbolParams()?.minSellPrice
                }
                stepInput(exchange_price_input, symbol, false)
            }
            // For order type 0 the quantity steps by the side's minimum count. For any other type,
            // buys step by minBuyPrice and sells by minSellCount.
            R.id.exchange_quantity_plus -> {
                if (currentOrderType() == 0) {
                    val symbol = if (isBuyMode()) {
                        getSymbolParams()?.minBuyCount
                    } else {
                        getSymbolParams()?.minSellCount
                    }
                    stepInput(exchange_quantity_input, symbol, true)
                } else {
                    val symbol =
                        if (isBuyMode()) {
                            getSymbolParams()?.minBuyPrice
                        } else {
                            getSymbolParams()?.minSellCount
                        }
                    stepInput(exchange_quantity_input, symbol, true)
                }
            }
            R.id.exchange_quantity_less -> {
                if (currentOrderType() == 0) {
                    val symbol =
                        if (isBuyMode()) {
                            getSymbolParams()?.minBuyCount
                        } else {
                            getSymbolParams()?.minSellCount
                        }
                    stepInput(exchange_quantity_input, symbol, false)
                } else {
                    val symbol =
                        if (isBuyMode()) {
                            getSymbolParams()?.minBuyPrice
                        } else {
                            getSymbolParams()?.minSellCount
                        }
                    stepInput(exchange_quantity_input, symbol, false)
                }
            }
            R.id.exchange_percent_25 -> fillAmountByPercent(0.25f)
            R.id.exchange_percent_50 -> fillAmountByPercent(0.5f)
            R.id.exchange_percent_75 -> fillAmountByPercent(0.75f)
            R.id.exchange_percent_100 -> fillAmountByPercent(1f)
            // An order is sent only when logged in and checkOrderInput accepts both fields. The
            // last price text is passed along with the typed price and quantity.
            R.id.exchange_submit -> {
                if (AccountStore.checkLogin(requireActivity())) {
                    if (checkOrderInput(exchange_price_input.text, exchange_quantity_input.text)) {
                        exchange_price_input.clearFocus()
                        exchange_quantity_input.clearFocus()
                        sendOrder(
                            exchange_price.text.toString(), exchange_price_input.text.toString(),
                            exchange_quantity_input.text.toString()
                        )
                    }
                }
            }
            R.id.exchange_more -> {
                // The open-orders screen is opened for a result with code 193 and needs a login.
                if (AccountStore.checkLogin(requireActivity())) {
                    val intent = Intent(activity, CurrentEntrustActivity::class.java)
                    startActivityForResult(intent, 193)
                }
            }
            // Menu kind 1 is passed for the decimals selector and 2 for the depth-type selector.
            R.id.exchange_decimals -> showDepthMenu(exchange_decimals, 1)
            R.id.exchange_depth_type -> showDepthMenu(exchange_depth_type, 2)
            R.id.exchange_detail -> {
                activity?.startActivity(Intent(activity, DetailActivity::class.java).apply {
                    // The extra key is "kye_trade_map", which differs from the "trade_map" key
                    // read back from the pair picker.
                    putExtra("kye_trade_map", getFirstTransmit())
                })
            }
        }
    }

    /**
     * Draws at most depthLimit() rows, so with a limit of 6 and 20 levels only the first 6 are
     * drawn. Each row's bar fraction is its amount divided by the value from maxDepthAmount. If
     * that value is 10, an amount of 5 gives 0.5.
     */
    private fun updateBuyDepth(depthsBuy: List<WsDepthResponse.DepthBean>) {
        val depthSize = if (depthLimit() > depthsBuy.size) {
            depthsBuy.size
        } else {
            depthLimit()
        }
        val max = maxDepthAmount(depthsBuy)
        val buyInfoArray = mutableListOf<DepthView.DepthItem>()
        for (index in 0 until depthSize) {
            val amount = depthsBuy[index].amount
            val progress = (amount.toDouble() / max)
            buyInfoArray.add(
                DepthView.DepthItem(
                    depthsBuy[index].price,
                    AmountFormatter.format(depthsBuy[index].amount), progress
                )
            )
        }
        exchange_buy_depth.setBuyItems(buyInfoArray)
    }

    /**
     * Same as updateBuyDepth but for asks. The trailing 0 argument is passed to setSellItems.
     */
    private fun updateSellDepth(depthsSell: List<WsDepthResponse.DepthBean>) {
        val depthSize = if (depthLimit() > depthsSell.size) {
            depthsSell.size
        } else {
            depthLimit()
        }
        val max = maxDepthAmount(depthsSell)
        val sellInfoArray = mutableListOf<DepthView.DepthItem>()
        for (index in 0 until depthSize) {
            val amount = depthsSell[index].amount
            val progress = (amount.toDouble() / max)
            sellInfoArray.add(
                DepthView.DepthItem(
                    depthsSell[index].price,
                    AmountFormatter.format(depthsSell[index].amount), progress
                )
            )
        }
        exchange_sell_depth.setSellItems(sellInfoArray, 0)
    }

    /**
     * Type 1 shows only bids and type 2 only asks, each with 12 rows. Type 0 shows both with 6
     * rows each. The depth limit is set to match and the cached response is redrawn at once
     * instead of waiting for the next push.
     */
    override fun onDepthChanged(type: Int) {
        when (type) {
            1 -> {
                //买
                exchange_buy_depth.setDepthSize(12)
                exchange_sell_depth.hide()
                if (!exchange_buy_depth.isVisible()) {
                    exchange_buy_depth.show()
                }
                setDepthLimit(12)
                getDepthResponse()?.data?.buys?.let { depths ->
                    updateBuyDepth(depths)
                }
            }
            2 -> {
                //卖
                exchange_sell_depth.setDepthSize(12)
                exchange_buy_depth.hide()
                if (!exchange_sell_depth.isVisible()) {
                    exchange_sell_depth.show()
                }
                setDepthLimit(12)
                getDepthResponse()?.data?.sells?.let { depths ->
                    updateSellDepth(depths)
                }
            }
            0 -> {
                //全部
                exchange_buy_depth.setDepthSize(6)
                exchange_sell_depth.setDepthSize(6)
                if (!exchange_buy_depth.isVisible()) {
                    exchange_buy_depth.show()
                }
                if (!exchange_sell_depth.isVisible()) {
                    exchange_sell_depth.show()
                }
                setDepthLimit(6)
                getDepthResponse()?.run {
                    // Routes through updateDepthInfo so the cached response's null-data check
                    // still applies.
                    updateDepthInfo(this)
                }
            }
        }
    }
}
