/*
 * Runs the spot trading screen. It fills the order form from the current trade mapping, keeps
 * price, amount and total in step while the user types, draws the buy and sell depth ladders, and
 * keeps the open-order list in step with pushed updates. The push callbacks updatePriceView,
 * updateDepthView, updateEntrustList and updateBalanceView write straight into views, and every
 * button reaches the single when block in onClick. The three input watchers share focusMask and
 * percentIndex, and each one recomputes a neighbouring field only when its own field alone has
 * focus, so text written by code does not start a chain of recalculations. onViewCreated sets the
 * title, then calls initViews, which inflates the empty-list placeholder and binds every listener,
 * then loads orders.
 */
package com.albera.bitmarket.biz.trading.exchange

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alsavo.bitmarket.R as AppR
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.account.security.ForbiddenCheck
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.bitmarket.biz.market.detail.DetailActivity
import com.albera.bitmarket.biz.market.pairs.PairSelectActivity
import com.albera.bitmarket.biz.spot.AddressChooseActivity
import com.albera.bitmarket.biz.trading.data.model.EntrustOrder
import com.albera.bitmarket.biz.trading.data.model.WSPrice
import com.albera.bitmarket.biz.trading.history.CurrentEntrustActivity
import com.albera.bitmarket.biz.trading.withdraw.SecurityTipsActivity
import com.albera.bitmarket.net.ws.response.WsDepthResponse
import com.albera.bitmarket.widget.AutofItEditText
import com.albera.bitmarket.widget.DepthView
import com.albera.bitmarket.widget.PriceView
import com.albera.core.config.http.EndpointChecker
import com.albera.core.ext.ActivityUtil
import com.albera.core.ext.NumberUtil
import com.albera.core.ext.ViewUtils
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.tracking.SensorsTracker
import com.albera.core.util.CommonDialog
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.NumberFormatter
import com.albera.core.widget.SimpleTextWatcher
import com.albera.core.util.StringHelper
import com.albera.core.util.StringUtils
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.Container
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconDrawableTextView
import com.albera.core.widget.FontIconTextView
import java.math.BigDecimal
import java.util.ArrayList
import kotlin.math.max

/**
 * 现货交易Fragment
 */
class ExchangeSpotFragment : CommonFragment(), View.OnClickListener {

    /**
     * 输入框焦点位标记：1-价格，2-数量，4-总额
     */
    private var focusMask = 0

    // 当前选中的百分比，0 表示未选中
    private var percentIndex = 0

    /**
     * 深度类型
     * 取值：
     * 44-买卖挂单合并
     * 42-卖单
     * 43-买单
     */
    private var depthType = 44

    override fun getLayoutId(): Int {
        return AppR.layout.trading_exchange_spot
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = 65521
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Copies visibility into the shared ignoreUpdates flag. Everything after this runs only
        // when the fragment becomes visible again.
        this.ignoreUpdates = hidden
        if (!hidden) {
            // The trade mapping is loaded the first time the tab is shown without one. The title
            // refresh that follows returns early until a mapping with a name exists.
            if (!mappingLoaded) {
                loadTradeMapping()
            }
            onSymbolChanged()
            // loginFlag records a login change made while the tab was hidden. Each branch handles
            // it once and sets it back to -1, so showing the tab again does not repeat the refresh
            // or the reset.
            if (loginFlag == 1) {
                // 切换为登录状态
                refreshOrders()
                loginFlag = -1
            } else if (loginFlag == 0) {
                // 切换为未登录状态
                view?.findViewById<Container>(R.id.exchange_order_container)!!.removeAllViews()
                view?.findViewById<Container>(R.id.exchange_order_container)!!.addView(rootView)
                onLoggedOut()
                loginFlag = -1
            }
            // Channels are subscribed again on every show, after the login state has been settled
            // above.
            subscribeChannels()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 改变symbol 标题
        onSymbolChanged()
        initViews()
        refreshOrders()

    }

    override fun hideLoading() {
        // Only stops the pull-to-refresh spinner. The ?. call does nothing once the view has been
        // destroyed.
        view?.findViewById<SwipeRefreshLayout>(R.id.exchange_refresh)?.isRefreshing = false
    }


    /**
     * 初始界面元素布局
     * 主要流程：填充默认数值、设置输入框提示与字体，并挂载监听器
     */
    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // Defaults come from tradeMapping only when it is already loaded. The last trade price
        // goes into both the price display and the price input, so a limit order starts at the
        // latest price.
        val model = tradeMapping
        // 最新成交价
        if (model != null) {
            view?.findViewById<PriceView>(R.id.exchange_price)!!.setText(model.c)
            view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.setText(model.c)
            view?.findViewById<DINTextVIew>(R.id.exchange_price_local)!!.text = NumberFormatter.formatDisplayNumber(model.rate) + " " + model.sign
            view?.findViewById<DINTextVIew>(R.id.exchange_price_change)!!.text = StringUtils.formatPercent(model.fluctuation)
            // The decimals selector shows the value under the largest key of quotationPriceMap, or
            // "0" when that map is empty.
            view?.findViewById<FontIconDrawableTextView>(R.id.exchange_decimals)!!.text = getLatestPrice(model)
        }
        // 余额 -买入-
        view?.findViewById<DINTextVIew>(R.id.exchange_avail)!!.text = "0 " + coinPair[1]

        // 订单类型
        view?.findViewById<TextView>(R.id.exchange_order_type)!!.text = resources.getStringArray(AppR.array.trading_order)[0]

        // key_model from the factory chooses the starting side. selectSide also refreshes the
        // balance text and clears the percent bars.
        arguments?.let { selectSide(it.getBoolean("key_model")) }
        // 深度图
        view?.findViewById<DepthView>(R.id.exchange_buy_depth)!!.clearRows()
        view?.findViewById<DepthView>(R.id.exchange_sell_depth)!!.clearRows()

        // 订单列表--空
        val inflater = LayoutInflater.from(requireContext())
        // attachToRoot is false, so this placeholder can be added to and removed from the order
        // container later. onHiddenChanged and updateEntrustList re-add this same instance
        // whenever the list becomes empty.
        rootView = inflater.inflate(AppR.layout.empty, view?.findViewById<ViewGroup>(R.id.exchange_order_container), false)

        // Dropping focus on scroll clears the matching focusMask bits. The watchers then stop
        // recomputing until the user taps a field again.
        view?.findViewById<NestedScrollView>(R.id.exchange_scroll)!!.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            // clear focus for input
            view?.findViewById<EditText>(R.id.exchange_price_input)?.clearFocus()
            view?.findViewById<EditText>(R.id.exchange_amount_input)?.clearFocus()
        })

        // updateBalanceView, updateEntrustList or hideLoading stops the spinner again. The notify
        // subscription is sent again only for a logged-in user.
        view?.findViewById<SwipeRefreshLayout>(R.id.exchange_refresh)!!.setOnRefreshListener {
            // refresh balance and order
            refreshWallet()
            refreshUserRate()
            refreshOrders()
            if (UserSessionManager.isLoggedIn()) {
                WebSocketClient.getInstance().send(65522, tradeData.buildNotifySubscription())
            }
        }

        // 交易对
        view?.findViewById<DINTextVIew>(R.id.exchange_symbol)!!.setOnClickListener {
            val trade = tradeMapping
            // Request code 192 returns the chosen symbol id through onActivityResult, which passes
            // it to selectSymbol.
            PairSelectActivity.startFromFragment(this@ExchangeSpotFragment, trade?.name, 192)
        }

        /**
         * 输入框
         */
        view?.findViewById<AutofItEditText>(R.id.exchange_total_input)!!.hint = getString(AppR.string.trading_total, coinPair[1])
        // The labels show the units: price and total are in coinPair[1], and amount is in
        // coinPair[0]. The open-order count starts at 0 until updateEntrustList sets it.
        view?.findViewById<TextView>(R.id.exchange_open_orders)!!.text = getString(AppR.string.trading_open_order, 0)
        view?.findViewById<TextView>(R.id.exchange_depth_price_label)!!.text = getString(AppR.string.trading_price, coinPair[1])
        view?.findViewById<TextView>(R.id.exchange_depth_amount_label)!!.text = getString(AppR.string.trading_amount_s, coinPair[0])
        // The DIN font is loaded from assets on each initViews call and shared by all three
        // inputs.
        val typeface = Typeface.createFromAsset(requireContext().assets, "din.otf")
        view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.typeface = typeface
        view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.typeface = typeface
        view?.findViewById<AutofItEditText>(R.id.exchange_total_input)!!.typeface = typeface
        // 点击事件
        bindClickListeners()
    }

    /**
     * 设置 click 监听
     * 逻辑跳转：onClick 实现具体分支，addTextChangedListener 负责联动计算
     */
    private fun bindClickListeners() {
        // Submit, more and detail reach onClick through DebouncedClickListener. Every other
        // control here calls onClick directly.
        view?.findViewById<FontIconDrawableTextView>(R.id.exchange_decimals)!!.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.exchange_depth_type)!!.setOnClickListener(this)
        view?.findViewById<RadioButton>(R.id.exchange_buy)!!.setOnClickListener(this)
        view?.findViewById<RadioButton>(R.id.exchange_sell)!!.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.exchange_order_type)!!.setOnClickListener(this)
        view?.findViewById<FontIconTextView>(R.id.exchange_price_plus)!!.setOnClickListener(this)
        view?.findViewById<FontIconTextView>(R.id.exchange_price_less)!!.setOnClickListener(this)
        view?.findViewById<FontIconTextView>(R.id.exchange_quantity_plus)!!.setOnClickListener(this)
        view?.findViewById<FontIconTextView>(R.id.exchange_quantity_less)!!.setOnClickListener(this)
        // Each percent step has two targets, a bar with a p suffix and a radio button. onClick
        // treats both ids of a step as the same action.
        view?.findViewById<View>(R.id.exchange_percent_25p)!!.setOnClickListener(this)
        view?.findViewById<RadioButton>(R.id.exchange_percent_25)!!.setOnClickListener(this)
        view?.findViewById<View>(R.id.exchange_percent_50p)!!.setOnClickListener(this)
        view?.findViewById<RadioButton>(R.id.exchange_percent_50)!!.setOnClickListener(this)
        view?.findViewById<View>(R.id.exchange_percent_75p)!!.setOnClickListener(this)
        view?.findViewById<RadioButton>(R.id.exchange_percent_75)!!.setOnClickListener(this)
        view?.findViewById<View>(R.id.exchange_percent_100p)!!.setOnClickListener(this)
        view?.findViewById<RadioButton>(R.id.exchange_percent_100)!!.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.exchange_submit)!!.setOnClickListener(DebouncedClickListener(this))
        view?.findViewById<FontIconDrawableTextView>(R.id.exchange_more)!!.setOnClickListener(DebouncedClickListener(this))
        view?.findViewById<FontIconTextView>(R.id.exchange_detail)!!.setOnClickListener(DebouncedClickListener(this))
        view?.findViewById<FontIconTextView>(R.id.exchange_more_action)!!.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.exchange_deposit)!!.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.exchange_cancel_all)!!.setOnClickListener(this)
        // 点击最新价填充到价格输入框
        view?.findViewById<PriceView>(R.id.exchange_price)!!.setOnClickListener {
            // Tapping the latest price copies its current text into the price input.
            view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.setText(view?.findViewById<PriceView>(R.id.exchange_price)!!.text)
        }
        // The focus bits are 1 for price, 2 for amount and 4 for total. The watchers below compare
        // focusMask with exactly one of these values.
        view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            this@ExchangeSpotFragment.updateFocusMask(1, hasFocus)
        }
        view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            this@ExchangeSpotFragment.updateFocusMask(2, hasFocus)
        }
        view?.findViewById<AutofItEditText>(R.id.exchange_total_input)!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            this@ExchangeSpotFragment.updateFocusMask(4, hasFocus)
        }

        // edit text listener
        view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(p0: Editable?) {
                p0?.let {
                    // Price and total are passed to limitDecimalInput with true, and amount with
                    // false.
                    this@ExchangeSpotFragment.limitDecimalInput(it, true)
                }
            }

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Runs only when the price field alone has focus. A price written by code while
                // total has focus, such as the latest-price fallback in the total watcher,
                // therefore leaves the total alone.
                if (focusMask == 1) {
                    // 取值、价格*数量=总额
                    val model = tradeMapping
                    if (model != null) {
                        try {
                            if (model.rate.isNotEmpty()) {
                                // 重置百分比选择
                                if (this@ExchangeSpotFragment.percentIndex != 0) {
                                    this@ExchangeSpotFragment.percentIndex = 0
                                    this@ExchangeSpotFragment.highLightPercent(0.0f)
                                }

                                // 买入手续费率-最高比例
                                val rate = if (buySide) {
                                    userRate?.let {
                                        max(NumberUtil.toDouble(it.makerRate), NumberUtil.toDouble(it.takerRate))
                                    } ?: 0.0025
                                } else {
                                    0.0
                                }
                                val str = s.toString()
                                if (TextUtils.isEmpty(str)) {
                                    view?.findViewById<AutofItEditText>(R.id.exchange_total_input)!!.setText("")
                                }

                                // An empty amount counts as "0". The product below then becomes
                                // zero without the price string being parsed.
                                val inputAmount = if (TextUtils.isEmpty(
                                        view?.findViewById<AutofItEditText>(
                                            R.id.exchange_amount_input
                                        )!!.text.toString()
                                    )
                                ) "0"
                                else view?.findViewById<AutofItEditText>(
                                    R.id.exchange_amount_input
                                )!!.text.toString()
                                val floatResult = NumberUtil.toDouble(
                                    inputAmount
                                )
                                // Total = amount × price × (1 + rate). For example, amount 2,
                                // price 10 and rate 0.001 give 2 × 10 × 1.001 = 20.02, and the
                                // same sell gives 20. stripTrailingZeros and toPlainString turn
                                // 20.0200 into "20.02" with no exponent.
                                val result = if (floatResult != 0.0) {
                                    // Building BigDecimal from the input strings, and from (1 +
                                    // rate).toString(), keeps the typed decimal digits exact in
                                    // the product.
                                    BigDecimal(inputAmount).multiply(BigDecimal(str)).multiply(BigDecimal((1 + rate).toString()))
                                } else {
                                    BigDecimal("0")
                                }
                                view?.findViewById<AutofItEditText>(R.id.exchange_total_input)!!.setText(
                                    result.stripTrailingZeros().toPlainString()
                                )
                            }
                        } catch (ex: Exception) {
                            // An empty or malformed price makes BigDecimal throw
                            // NumberFormatException. For example, if the price is cleared while
                            // the amount is 2, the total is left blank.
                            view?.findViewById<AutofItEditText>(R.id.exchange_total_input)?.setText("")
                        }
                    }
                }
            }
        })
        view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(p0: Editable?) {
                p0?.let {
                    this@ExchangeSpotFragment.limitDecimalInput(it, false)
                }
            }

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // 市价单不参与
                if (this@ExchangeSpotFragment.orderType == 1)
                    return
                // Bit 2 is also set when applyPercent requests focus on the amount. A percent fill
                // on a limit order therefore recomputes the total through this branch.
                if (this@ExchangeSpotFragment.focusMask == 2) {
                    // 取值、价格*数量=总额
                    try {
                        // 重置百分比选择
                        if (this@ExchangeSpotFragment.percentIndex != 0) {
                            this@ExchangeSpotFragment.percentIndex = 0
                            this@ExchangeSpotFragment.highLightPercent(0.0f)
                        }

                        // 买入手续费率-最高比例
                        val rate = if (buySide) {
                            // The fee rule is the same as in the price watcher: the higher user
                            // rate or 0.0025 for buys, and nothing for sells.
                            userRate?.let {
                                max(NumberUtil.toDouble(it.makerRate), NumberUtil.toDouble(it.takerRate))
                            } ?: 0.0025
                        } else {
                            0.0
                        }
                        val strAmount = s.toString()
                        if (TextUtils.isEmpty(s.toString())) {
                            view?.findViewById<AutofItEditText>(R.id.exchange_total_input)!!.setText("")
                        }
                        // A missing price counts as "0", which makes the total 0 for any amount
                        // that is not zero.
                        val inputPrice = if (TextUtils.isEmpty(
                                view?.findViewById<AutofItEditText>(
                                    R.id.exchange_price_input
                                )!!.text.toString()
                            )
                        ) "0"
                        else view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.text.toString()
                        val floatResult = NumberUtil.toDouble(
                            strAmount
                        )

                        // Same formula as the price watcher. Amount 0.5 at price 40 with buy rate
                        // 0.002 gives 0.5 × 40 × 1.002 = 20.04.
                        val result = if (floatResult != 0.0) {
                            BigDecimal(strAmount).multiply(BigDecimal(inputPrice)).multiply(BigDecimal((1 + rate).toString()))
                        } else BigDecimal("0")
                        view?.findViewById<AutofItEditText>(R.id.exchange_total_input)!!.setText(result.stripTrailingZeros().toPlainString())
                    } catch (ex: Exception) {
                        // An amount that cannot be parsed, such as a lone ".", blanks the total.
                        view?.findViewById<AutofItEditText>(R.id.exchange_total_input)?.setText("")
                    }
                }
            }
        })
        view?.findViewById<AutofItEditText>(R.id.exchange_total_input)!!.addTextChangedListener(object: SimpleTextWatcher() {
            override fun afterTextChanged(p0: Editable?) {
                p0?.let {
                    this@ExchangeSpotFragment.limitDecimalInput(it, true)
                }
            }

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // 市价单不参与
                if (this@ExchangeSpotFragment.orderType == 1)
                    // The total field is hidden for market orders, so a market order does nothing
                    // here.
                    return
                if (focusMask == 4) {
                    // 重置百分比选择
                    if (percentIndex != 0) {
                        percentIndex = 0
                        this@ExchangeSpotFragment.highLightPercent(0.0f)
                    }

                    // Clearing the total clears the amount and stops. The price is left as it is.
                    if (s.isNullOrEmpty()) {
                        this@ExchangeSpotFragment.view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText("")
                        return
                    }
                    // 手续费率：买入取最高比例
                    var rate = if (buySide) 0.0025 else 0.0
                    // The buy rate starts at 0.0025 and is replaced by the larger of the maker and
                    // taker rates once a user rate is loaded. The sell rate stays 0.
                    if (buySide) {
                        userRate?.let {
                            rate = max(NumberUtil.toDouble(it.makerRate), NumberUtil.toDouble(it.takerRate))
                        }
                    }
                    try {
                        // 取值、数量=总值/价格；价格为空时使用最新价并回填
                        val inputText = this@ExchangeSpotFragment.view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.text?.toString()
                        // With no typed price, the latest trade price is written into the price
                        // input and used. The price watcher ignores that write because focusMask
                        // is 4.
                        val inputPrice = if (inputText.isNullOrEmpty()) {
                            val latestPrice = view?.findViewById<PriceView>(R.id.exchange_price)!!.text.toString()
                            this@ExchangeSpotFragment.view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.setText(
                                latestPrice
                            )
                            latestPrice
                        } else inputText
                        // A zero or empty price leaves the amount unchanged, so the division below
                        // never divides by zero.
                        if (inputPrice.isNotEmpty() && NumberUtil.toBigDecimal(inputPrice).compareTo(BigDecimal.ZERO) != 0) {
                            val num = if (TextUtils.isEmpty(s.toString())) "0"
                            else s.toString()
                            // Amount = total × ((1 − rate) ÷ price). The quotient is cut to 8
                            // places with rounding mode 1 (ROUND_DOWN) before the multiplication.
                            // Total 100, price 50 and rate 0.0025 give 0.9975 ÷ 50 = 0.01995, and
                            // 0.01995 × 100 = 1.995.
                            val result = BigDecimal(num).multiply(BigDecimal(1 - rate).divide(BigDecimal(inputPrice), 8, 1))
                            // Writing the amount here does not change the total again, because the
                            // amount watcher only acts when focusMask is 2.
                            this@ExchangeSpotFragment.view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText(result.stripTrailingZeros().toPlainString())
                        }
                    } catch (ex: Exception) {
                    }
                }
            }
        })

        // 深度图买单价格填充
        view?.findViewById<DepthView>(R.id.exchange_buy_depth)!!.setOnItemClickListener { start, _ ->
            if (start.toString() != "--" && this@ExchangeSpotFragment.orderType == 0)
                // Only limit orders (orderType 0) take a tapped depth price. Rows showing "--" are
                // ignored, and thousands separators are removed so the text parses: "12,345.6"
                // becomes "12345.6".
                this@ExchangeSpotFragment.view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.setText(start.toString().replace(",", ""))
        }

        // 深度图卖单价格填充
        view?.findViewById<DepthView>(R.id.exchange_sell_depth)!!.setOnItemClickListener { start, _ ->
            if (start.toString() != "--" && this@ExchangeSpotFragment.orderType == 0)
                // Sell rows follow the same rule as buy rows: the tapped price fills the price
                // input only for limit orders.
                this@ExchangeSpotFragment.view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.setText(start.toString().replace(",", ""))
        }
        /**
         * 显示全部币对委托/当前币对委托开关
         */
        view?.findViewById<SwitchCompat>(R.id.exchange_switch_all)!!.setOnCheckedChangeListener { _, isChecked ->
            if (entrustList.isEmpty()) {
                // With no orders loaded, the choice is only stored. showAllSymbols is kept as the
                // inverse of isChecked, so a checked switch means the current symbol only.
                showAllSymbols = !isChecked
                return@setOnCheckedChangeListener
            }
            // When the flag already matches the new switch state, no request is sent.
            if (showAllSymbols == !isChecked) {
                return@setOnCheckedChangeListener
            }
            // 请求返回前禁止再次切换
            view?.findViewById<SwitchCompat>(R.id.exchange_switch_all)!!.isClickable = false
            if (isChecked) {
                requestOpenOrders(symbolId)
            } else {
                requestOpenOrders(-1)
            }
        }
    }

    /**
     * 更新输入框焦点位标记
     */
    private fun updateFocusMask(value: Int, hasFocus: Boolean) {
        // Gaining focus ORs the field's bit into the mask. Losing focus XORs the same bit, which
        // clears it when the earlier gain set it. Moving from price to amount goes 1 → 0 → 2.
        focusMask = if (hasFocus) value or focusMask else value xor focusMask
    }

    /**
     * 刷新币对标题
     */
    override fun onSymbolChanged() {
        // Until a mapping with a name exists, the title view keeps its previous text.
        if (tradeMapping == null || tradeMapping!!.name == null) {
            return  // 还不知道交易对，先返回
        }

        view?.findViewById<DINTextVIew>(R.id.exchange_symbol)!!.text = tradeMapping?.name
    }

    /**
     * 更新余额展示
     * 功能：根据买入或卖出方向显示对应的可用余额，并重置百分比
     */
    @SuppressLint("SetTextI18n")
    override fun updateBalanceView() {
        try {
            // requireActivity throws IllegalStateException once the fragment is detached, so a
            // detached fragment returns here just as a dead activity does.
            if (!ActivityUtil.isAlive(requireActivity())) {
                return
            }
        } catch (e: IllegalStateException) {
            return
        }
        view?.findViewById<SwipeRefreshLayout>(R.id.exchange_refresh)?.isRefreshing = false
        // A wallet refresh ends here, so the spinner stops. The method finishes with
        // applyPercent(0), which also clears amount and total, so every balance refresh discards a
        // filled percent share.
        val available: String?
        if (buySide) {
            // A missing buy wallet shows 0. A wallet whose availableBalance is null leaves the
            // text unchanged. Buys show the coinPair[1] balance.
            available = if (buyWallet != null) buyWallet?.availableBalance else "0"
            if (available != null) {
                view?.findViewById<DINTextVIew>(R.id.exchange_avail)!!.text = NumberFormatter.addThousandsSeparator(available) + " " + coinPair[1]
            }
        } else {
            // Sells show the coinPair[0] balance, with the same rules for a missing wallet or a
            // null balance.
            available = if (sellWallet != null) sellWallet?.availableBalance else "0"
            if (available != null) {
                view?.findViewById<DINTextVIew>(R.id.exchange_avail)!!.text = NumberFormatter.addThousandsSeparator(available) + " " + coinPair[0]
            }
        }
        // 百分比置灰
        applyPercent(0.0f)
    }

    /**
     * 更新深度图
     * 功能：根据最新的深度快照渲染买卖盘
     * 参数：depthResponse - WebSocket 推送的深度数据
     */
    override fun updateDepthView(depthResponse: WsDepthResponse) {
        // A push without data leaves both ladders as they are.
        if (depthResponse.getData() == null) {
            return
        }

        // 取买单累计总量与卖单累计总量的较大值，作为深度条长度缩放的基准
        val buyDepthLength = depthResponse.getData()
            .buys.size.coerceAtMost(depthLimit)
        var buyTotal = sumAmounts(depthResponse.getData().buys, buyDepthLength)
        val sellDepthLength = depthResponse.getData()
            .sells.size.coerceAtMost(depthLimit)
        var sellTotal = sumAmounts(depthResponse.getData().sells, sellDepthLength)
        // Both sides are scaled against the larger cumulative total so their bars can be compared.
        // Only the first depthLimit levels are summed. Buys summing 30 and sells summing 10 give
        // 30, so the deepest sell bar reaches 10 ÷ 30 ≈ 0.33.
        val total = max(buyTotal, sellTotal)
        buyTotal = total
        sellTotal = total
        renderBuyDepth(depthResponse.getData().buys, buyTotal)
        renderSellDepth(depthResponse.getData().sells, sellTotal)
    }

    /**
     * 更新委托列表
     * 主要流程：根据事件类型决定全量刷新、新增、删除或修改列表中的委托条目
     * 参数：type - 委托更新类型；data - 委托集合；id - 删除时为委托ID，修改时为列表位置
     */
    override fun updateEntrustList(
        type: Int,
        data: ArrayList<EntrustOrder>,
        id: Long
    ) {
        try {
            // This uses the same liveness and detachment guard as updateBalanceView, because
            // everything below writes to views.
            if (!ActivityUtil.isAlive(requireActivity())) {
                return
            }
        } catch (e: IllegalStateException) {
            return
        }
        view?.findViewById<SwipeRefreshLayout>(R.id.exchange_refresh)?.isRefreshing = false
        // 开关切换完成后同步标记并恢复可点击
        if (showAllSymbols == view?.findViewById<SwitchCompat>(R.id.exchange_switch_all)!!.isChecked) {
            showAllSymbols = !showAllSymbols
            view?.findViewById<SwitchCompat>(R.id.exchange_switch_all)!!.isClickable = true
        }
        when (type) {
            // Type 26 rebuilds every row. Each order's size is cut to getDecimalPlaces(false)
            // places before binding. bind gets false only for the first row, which matches case
            // 27, where the top row hides its divider.
            26 -> {
                // 全量添加
                view?.findViewById<Container>(R.id.exchange_order_container)!!.removeAllViews()
                val size = data.size
                for (index in 0 until size) {
                    val item = EntrustItemView(requireContext(), null)
                    view?.findViewById<Container>(R.id.exchange_order_container)!!.addView(item)
                    val order = data[index]
                    order.size = StringHelper.truncateDecimals(
                        order.size,
                        getDecimalPlaces(false)
                    )
                    item.bind(order, index != 0)
                    // Each cancel callback captures its own order object along with the id and
                    // symbol name from the row.
                    item.setCancelCallback { orderId, symbolName ->
                        cancelOrder(orderId, symbolName, order)
                    }
                }
            }

            27 -> {
                // 实时委托新增，插入到列表顶部
                if (view?.findViewById<Container>(R.id.exchange_order_container)!!.childCount == 1 && view?.findViewById<Container>(R.id.exchange_order_container)!!.getChildAt(0) is FontIconDrawableTextView) {
                    // empty view
                    view?.findViewById<Container>(R.id.exchange_order_container)!!.removeAllViews()
                }
                val entrustItemView = EntrustItemView(requireContext(), null).apply {
                    this.hideDivider()
                }
                view?.findViewById<Container>(R.id.exchange_order_container)!!
                    .addView(entrustItemView, 0)
                // data[0] is taken as the new order, and its view goes to position 0 of the
                // container.
                val order = data[0]
                order.size = StringHelper.truncateDecimals(
                    order.size,
                    getDecimalPlaces(false)
                )
                entrustItemView.bind(order, false)
                entrustItemView.setCancelCallback { orderId, symbolName ->
                    cancelOrder(orderId, symbolName, order)
                }
                // 原顶部条目恢复分割线
                if (view?.findViewById<Container>(R.id.exchange_order_container)!!.childCount > 1) {
                    (view?.findViewById<Container>(R.id.exchange_order_container)!!.getChildAt(1) as EntrustItemView).showDivider()
                }
            }

            28 -> {
                // 实时委托删除
                var index = -1
                // Finds the position of entrustId id in data and removes the view at that same
                // position, so the container's children must stay in the same order as data.
                // Without a match, only the empty check below runs. The matched order is also
                // removed from data.
                run outer@{
                    data.indices.forEach { i ->
                        if (data[i].entrustId == id) {
                            index = i
                            return@outer
                        }
                    }
                }

                if (index != -1) {
                    view?.findViewById<LinearLayout>(R.id.exchange_order_container)!!
                        .removeView(view?.findViewById<Container>(R.id.exchange_order_container)!!.getChildAt(index))
                    // 删除订单主体
                    data.removeAt(index)
                }
                // 检查是否还有委托订单
                if (view?.findViewById<Container>(R.id.exchange_order_container)!!.childCount == 0) {
                    view?.findViewById<Container>(R.id.exchange_order_container)!!.addView(rootView)
                } else {
                    if (view?.findViewById<Container>(R.id.exchange_order_container)!!.getChildAt(0) is EntrustItemView) {
                        (view?.findViewById<Container>(R.id.exchange_order_container)!!.getChildAt(0) as EntrustItemView).hideDivider()
                    }
                }
            }

            29 -> {
                // 撤销全部
                view?.findViewById<Container>(R.id.exchange_order_container)!!.removeAllViews()
                view?.findViewById<Container>(R.id.exchange_order_container)!!.addView(rootView)
            }

            30 -> {
                // entrust view update
                if ((view?.findViewById<LinearLayout>(R.id.exchange_order_container)!!.getChildAt(
                        id.toInt()
                    )) is EntrustItemView
                ) {
                    val item = view?.findViewById<Container>(R.id.exchange_order_container)!!.getChildAt(
                        id.toInt()
                    ) as EntrustItemView
                    val order = data[id.toInt()]
                    order.size = StringHelper.truncateDecimals(
                        order.size,
                        getDecimalPlaces(false)
                    )
                    item.setEntrust(order)
                }
            }
        }

        // The count comes from entrustList, not from the data passed in.
        view?.findViewById<TextView>(R.id.exchange_open_orders)!!.text = getString(AppR.string.trading_open_order, entrustList.size)
    }

    /**
     * 价格变化推送处理
     * 主要流程：刷新最新成交价、折合价及涨跌幅
     */
    @SuppressLint("SetTextI18n")
    override fun updatePriceView(bean: WSPrice) {
        // A push without data changes nothing. Local price and change are written even without an
        // activity. The price view and colour need one, because the colour lookup calls
        // requireContext.
        val data = bean.data ?: return
        view?.findViewById<DINTextVIew>(R.id.exchange_price_local)?.text = NumberFormatter.formatDisplayNumber(data.rate) + data.sign
        view?.findViewById<DINTextVIew>(R.id.exchange_price_change)?.text = StringUtils.formatPercent(data.fluctuation)
        if (activity != null) {
            view?.findViewById<PriceView>(R.id.exchange_price)!!.setText(data.c)
            // An increase of "1" uses the buy colour and "0" the sell colour. Any other value,
            // including null, uses the secondary colour.
            when (data.increase) {
                "1" -> {
                    // 增
                    view?.findViewById<DINTextVIew>(R.id.exchange_price_change)!!.setTextColor(ContextCompat.getColor(requireContext(), AppR.color.color_buy))
                }
                "0" -> {
                    // 减
                    view?.findViewById<DINTextVIew>(R.id.exchange_price_change)!!.setTextColor(ContextCompat.getColor(requireContext(), AppR.color.color_sell))
                }
                else -> {
                    // 不变
                    view?.findViewById<DINTextVIew>(R.id.exchange_price_change)!!.setTextColor(ContextCompat.getColor(requireContext(), AppR.color.color_secondary))
                }
            }
        }
    }

    /**
     * 登出处理：余额文本置零
     */
    @SuppressLint("SetTextI18n")
    override fun onLoggedOut() {
        // The zero balance shows the unit of the current side, as updateBalanceView does.
        if (this.buySide)
            view?.findViewById<DINTextVIew>(R.id.exchange_avail)!!.setText("0 ${coinPair[1]}")
        else
            view?.findViewById<DINTextVIew>(R.id.exchange_avail)!!.setText("0 ${coinPair[0]}")
    }

    /**
     * 根据深度图标识位，调整深度 view 展示：买，卖，买卖挂单信息
     */
    protected fun applyDepthType(depthType: Int) {
        // Type 42 shows only sells and 43 only buys, each with 12 rows. Type 44 shows both with 6
        // rows each. depthLimit is set before the redraw from the cached depthResponse, so the new
        // row count applies at once. With one side, bars scale to that side's own sum, not the
        // larger of both.
        when (depthType) {
            42 -> {
                ViewUtils.hide(view?.findViewById<View>(R.id.exchange_buy_depth)!!)

                view?.findViewById<DepthView>(R.id.exchange_sell_depth)!!
                    .setDepthSize(12)
                if (!ViewUtils.isVisible(view?.findViewById<View>(R.id.exchange_sell_depth)!!)) {
                    ViewUtils.show(view?.findViewById<View>(R.id.exchange_sell_depth)!!)
                }
                depthLimit = 12

                depthResponse?.let {
                    it.data?.sells?.let { sells ->
                        val sellTotal = sumAmounts(sells, sells.size.coerceAtMost(depthLimit))
                        renderSellDepth(sells, sellTotal)
                    }
                }
                // 更换深度类型图标
                view?.findViewById<ImageView>(R.id.exchange_depth_type)!!.setImageResource(AppR.drawable.ic_depth_sell)
            }

            43 -> {
                ViewUtils.hide(view?.findViewById<View>(R.id.exchange_sell_depth)!!)

                view?.findViewById<DepthView>(R.id.exchange_buy_depth)!!
                    .setDepthSize(12)
                if (!ViewUtils.isVisible(view?.findViewById<View>(R.id.exchange_buy_depth)!!)) {
                    ViewUtils.show(view?.findViewById<View>(R.id.exchange_buy_depth)!!)
                }
                depthLimit = 12

                depthResponse?.let {
                    it.data?.buys?.let { buys ->
                        val buyTotal = sumAmounts(buys, buys.size.coerceAtMost(depthLimit))
                        renderBuyDepth(buys, buyTotal)
                    }
                }

                // 更换深度类型图标
                view?.findViewById<ImageView>(R.id.exchange_depth_type)!!.setImageResource(AppR.drawable.ic_depth_buy)
            }

            44 -> {
                view?.findViewById<DepthView>(R.id.exchange_buy_depth)!!
                    .setDepthSize(6)
                view?.findViewById<DepthView>(R.id.exchange_sell_depth)!!
                    .setDepthSize(6)
                if (!ViewUtils.isVisible(view?.findViewById<View>(R.id.exchange_buy_depth)!!)) {
                    ViewUtils.show(view?.findViewById<View>(R.id.exchange_buy_depth)!!)
                }
                if (!ViewUtils.isVisible(view?.findViewById<View>(R.id.exchange_sell_depth)!!)) {
                    ViewUtils.show(view?.findViewById<View>(R.id.exchange_sell_depth)!!)
                }
                depthLimit = 6

                // Type 44 reuses updateDepthView so both ladders share one scale again.
                depthResponse?.let { updateDepthView(it) }

                // 更换深度类型图标
                view?.findViewById<ImageView>(R.id.exchange_depth_type)!!.setImageResource(AppR.drawable.ic_depth_buy_sell)
            }

            else -> {
            }
        }
    }

    /**
     * 委托类型改变时处理：切换输入框展示并清空输入
     */
    override fun onOrderTypeChanged() {
        // Order types 0, 3 and 4 keep the price, amount and total form. Any other type, market
        // order 1 included, shows exchange_market_order_shadow and hides the total. The amount
        // field then takes a total, in coinPair[1] for buys and coinPair[0] for sells.
        if (this.orderType != 0 && this.orderType != 3 && this.orderType != 4) {
            ViewUtils.show(view?.findViewById<View>(R.id.exchange_market_order_shadow)!!)
            // 市价单走总额
            ViewUtils.hide(view?.findViewById<View>(R.id.exchange_total_input)!!)
            val coinString = if (this.buySide) {
                coinPair[1]
            } else {
                coinPair[0]
            }
            view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.hint = getString(AppR.string.trading_total, coinString)
        } else {
            ViewUtils.hide(view?.findViewById<View>(R.id.exchange_market_order_shadow)!!)
            ViewUtils.show(view?.findViewById<View>(R.id.exchange_total_input)!!)
            view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setHint(AppR.string.trading_amount)
        }
        // price clear
        view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.setText("")
        // Price, amount and the percent radio are cleared on every type change. The total input is
        // not cleared here.
        view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText("")
        view?.findViewById<RadioGroup>(R.id.exchange_percent_tabs)!!.clearCheck()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results are handled. Code 192 comes from the pair picker and falls back to 53
        // when the extra is missing. Code 193 comes back from the current-orders screen.
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode) {
                192 -> {
                    val symbol = data?.getIntExtra("key_symbol_id", 53) ?: 53
                    selectSymbol(symbol)
                }
                193 -> {
                    // 从当前委托页返回后刷新委托
                    refreshOrders()
                }
            }
        }
    }

    /**
     * 选择币对时刷新 view
     */
    fun selectSymbol(symbolId: Int) {
        // Inputs are cleared before changeTradeMapping, so a price typed for the old pair is not
        // kept for the new one. A null viewModel passes null on as the mapping.
        val mapping = viewModel?.getTradeMapping(symbolId)
        // price clear
        view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.setText("")
        view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText("")
        changeTradeMapping(mapping)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            AppR.id.exchange_buy -> {
                // buy
                selectSide(true)
            }
            AppR.id.exchange_sell -> {
                // sell
                selectSide(false)
            }
            AppR.id.exchange_order_type -> {
                showOrderTypePopup(view?.findViewById<TextView>(R.id.exchange_order_type)!!)
            }
            AppR.id.exchange_price_plus -> {
                // 价格加
                val current = view?.findViewById<EditText>(R.id.exchange_price_input)!!
                // Price steps use the side's minimum price: minBuyPrice for buys and minSellPrice
                // for sells. adjustAmount adds the step for plus and subtracts it for minus.
                val delta = if (buySide)
                    tradeMapping?.minBuyPrice
                else
                    tradeMapping?.minSellPrice
                adjustAmount(current, delta, true)
            }
            AppR.id.exchange_price_less -> {
                // 价格减
                val current = view?.findViewById<EditText>(R.id.exchange_price_input)!!
                val delta = if (buySide)
                    tradeMapping?.minBuyPrice
                else
                    tradeMapping?.minSellPrice
                adjustAmount(current, delta, false)
            }
            AppR.id.exchange_quantity_plus -> {
                // 数量加
                val current = view?.findViewById<EditText>(R.id.exchange_amount_input)!!
                // Limit orders step the amount by the side's minimum count. Other types step buys
                // by minBuyPrice, since the amount field then holds a coinPair[1] total, and step
                // sells by minSellCount.
                val delta = if (orderType == 0) {
                    if (buySide) tradeMapping?.minBuyCount else tradeMapping?.minSellCount
                } else {
                    if (buySide) tradeMapping?.minBuyPrice else tradeMapping?.minSellCount
                }
                adjustAmount(current, delta, true)
            }
            AppR.id.exchange_quantity_less -> {
                // 数量减
                val current = view?.findViewById<EditText>(R.id.exchange_amount_input)!!
                val delta = if (orderType == 0) {
                    if (buySide) tradeMapping?.minBuyCount else tradeMapping?.minSellCount
                } else {
                    if (buySide) tradeMapping?.minBuyPrice else tradeMapping?.minSellCount
                }
                adjustAmount(current, delta, false)
            }
            AppR.id.exchange_percent_25,
            AppR.id.exchange_percent_25p -> {
                // Tapping the active step again clears it. Otherwise the share is applied.
                // percentIndex is set after applyPercent because the amount watcher may reset it
                // to 0 during the fill. Going from 25 to 50, the watcher greys the bars,
                // applyPercent lights them again at its end, and then percentIndex becomes 50.
                if (this.percentIndex == 25) {
                    applyPercent(0.0f)
                    percentIndex = 0
                } else {
                    applyPercent(0.25f)
                    percentIndex = 25
                }
            }
            AppR.id.exchange_percent_50,
            AppR.id.exchange_percent_50p -> {
                // The 50 step toggles the same way: a second tap clears it, and a tap on another
                // step replaces it.
                if (this.percentIndex == 50) {
                    applyPercent(0.0f)
                    percentIndex = 0
                } else {
                    applyPercent(0.5f)
                    percentIndex = 50
                }
            }
            AppR.id.exchange_percent_75,
            AppR.id.exchange_percent_75p -> {
                applyPercent(0.75f)
                if (this.percentIndex == 75) {
                    applyPercent(0.0f)
                    percentIndex = 0
                } else {
                    applyPercent(0.75f)
                    percentIndex = 75
                }
            }
            AppR.id.exchange_percent_100,
            AppR.id.exchange_percent_100p -> {
                // At 100, buys and sells fill the whole available balance as written, except for
                // limit buys, which still divide by the price.
                if (this.percentIndex == 100) {
                    applyPercent(0.0f)
                    percentIndex = 0
                } else {
                    applyPercent(1.0f)
                    percentIndex = 100
                }
            }
            AppR.id.exchange_submit -> {
                // 校验登录与安全等级
                if (UserSessionManager.requireLogin(requireActivity()) && checkSecurityLevel()) {
                    // Nothing is tracked or sent unless validateOrderInput accepts all three field
                    // texts.
                    if (validateOrderInput(
                            view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.text,
                            view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.text,
                            view?.findViewById<AutofItEditText>(R.id.exchange_total_input)!!.text
                        )) {
                        // 统计下单点击
                        SensorsTracker.TradeTracker.trackTradeClick(view?.findViewById<DINTextVIew>(R.id.exchange_symbol)!!.text.toString(), if (buySide) "买入" else "卖出")

                        // Clearing focus empties focusMask, so the setText("") calls below do not
                        // recompute other fields. The price is kept for the next order.
                        view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.clearFocus()

                        view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.clearFocus()

                        // The order uses the latest price display, the typed price and the typed
                        // amount. The total field is not passed.
                        checkAndPlaceOrder(
                            view?.findViewById<PriceView>(R.id.exchange_price)!!.text,
                            view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.text.toString(),
                            view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.text.toString()
                        )
                        // 下单后清空输入框
                        view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText("")
                        view?.findViewById<AutofItEditText>(R.id.exchange_total_input)!!.setText("")
                    }
                }
            }
            AppR.id.exchange_more -> {
                // 跳转到当前委托，返回后刷新
                if (UserSessionManager.requireLogin(requireActivity())) {
                    // Request code 193 makes onActivityResult reload orders when the user comes
                    // back.
                    startActivityForResult(Intent(activity, CurrentEntrustActivity::class.java), 193)
                }
            }
            AppR.id.exchange_decimals -> {
                showTradePopup(view?.findViewById<View>(R.id.exchange_decimals)!!, 1)
            }
            AppR.id.exchange_depth_type -> {
                // The popup and its layout are created on the first tap and reused. Child 1
                // selects 43 (buys only), child 2 selects 42 (sells only), and any other child
                // selects 44 (both). Every choice closes the popup.
                if (popupWindow == null) {
                    popupWindow = PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        isTouchable = true
                        isOutsideTouchable = true
                        elevation = 20f
                    }
                }
                if (sideLayout == null) {
                    sideLayout = inflater.inflate(AppR.layout.trading_depth_type, null) as LinearLayout
                    // add click
                    sideLayout?.let { layout ->
                        if (layout.childCount > 0) {
                            for (i in 0 until layout.childCount) {
                                layout.getChildAt(i).setOnClickListener {
                                    val depthType = when (i) {
                                        1 -> 43
                                        2 -> 42
                                        else -> 44
                                    }
                                    setDepthType(depthType)
                                    popupWindow?.dismiss()
                                }
                            }
                        }
                    }
                }
                // The same sideLayout is set again as content on each tap before the popup shows
                // under the depth-type icon.
                popupWindow?.contentView = sideLayout
                popupWindow?.showAsDropDown(view?.findViewById(R.id.exchange_depth_type), 0, 0)
            }
            AppR.id.exchange_detail -> {
                // The pair is sent as coinPair[0]/coinPair[1]. A "%" is appended to the change
                // text for tracking.
                val pairSymbol = "${coinPair[0]}/${coinPair[1]}"
                val latestPrice = view?.findViewById<PriceView>(R.id.exchange_price)!!.text.toString()
                val increment = view?.findViewById<DINTextVIew>(R.id.exchange_price_change)!!.text.toString() + "%"
                // 统计点击币对行情
                SensorsTracker.TradeTracker.trackTradeSymbolClick("现货交易", "", pairSymbol, latestPrice, increment)
                DetailActivity.start(requireActivity(), symbolId, "${coinPair[0]}/${coinPair[1]}")
            }
            AppR.id.exchange_deposit -> {
                // A spacing of 0 opens the tips page with 1 instead of the deposit. Otherwise the
                // country check must pass.
                if (UserSessionManager.requireLogin(requireActivity())) {
                    val user = UserSessionManager.getUser()
                    user?.let { userInfo ->
                        // 安全等级校验
                        if (userInfo.spacing == 0) {
                            SecurityTipsActivity.start(requireContext(), 1)
                        } else ForbiddenCheck(requireActivity()).let {
                            // 地区限制校验
                            if (!it.isCountryForbidden()) {
                                // 交易对指定币种充值
                                val cur = viewModel?.getTradeMapping(symbolId)
                                cur?.let { mapping ->
                                    val coinId = if (buySide) mapping.marketCoinId else mapping.coinId
                                    val coinNames = mapping.name.split("/")

                                    val coinName = if (buySide) coinNames[1] else coinNames[0]
                                    // 跟踪点击行为事件
                                    SensorsTracker.AssetTracker.trackDepositClick("现货交易", coinName)
                                    AddressChooseActivity.start(requireContext(), 161, coinId, coinName, coinName, EndpointChecker.resolveUrl(mapping.iconUrl))
                                }
                            }
                        }
                    }
                }
            }

            AppR.id.exchange_more_action -> {
                showTradePopup(view?.findViewById<View>(R.id.exchange_more_action)!!, 3)
            }
            AppR.id.exchange_cancel_all -> {
                // With no loaded orders the tap does nothing. The message depends on whether all
                // symbols or only the current pair are shown.
                if (this.entrustList.isEmpty()) return
                // cancel current symbol/ all
                val message = if (showAllSymbols) {
                    getString(AppR.string.trading_cancel_all_order)
                } else {
                    getString(AppR.string.trading_cancel_current_order, "${coinPair[0]}/${coinPair[1]}")
                }

                val builder = CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM).apply {
                    title = getString(AppR.string.dialog_tips)
                    this.message = message
                    positiveText = getString(AppR.string.trading_confirm)
                    // The scope is read when the user confirms: -1 cancels across all symbols,
                    // otherwise only symbolId.
                    positiveListener = { dialogInterface ->
                        // request cancel
                        val cancelSymbolId = if (showAllSymbols) -1 else symbolId
                        viewModel?.cancelAllEntrusts(cancelSymbolId, "${coinPair[0]}/${coinPair[1]}")

                        dialogInterface.dismiss()
                    }
                    negativeText = getString(AppR.string.trading_cancel)
                    negativeListener = { dialogInterface -> dialogInterface.dismiss() }
                }

                // The dialog is built and shown only while the fragment has an activity.
                var dialog: AlertDialog? = null
                activity?.let {
                    dialog = builder.create(it)
                }
                dialog?.show()
            }
        }
    }

    private fun applyPercent(pos : Float) {
        when(pos) {
            // Zero clears amount, total and the radio, greys the bars, and returns before the
            // final highLightPercent.
            0.0f -> {
                view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText("")
                view?.findViewById<AutofItEditText>(R.id.exchange_total_input)!!.setText("")
                view?.findViewById<RadioGroup>(R.id.exchange_percent_tabs)!!.clearCheck()
                highLightPercent(pos)
                return
            }
            else -> {
                // Focusing the amount sets focusMask to 2, so the amount watcher fills in the
                // total for a limit order after the amount is written.
                view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.requestFocus()
                if (buySide) {
                    val mWallet = buyWallet
                    if (mWallet != null) {
                        val availabeAmount = mWallet.availableBalance
                        if (availabeAmount != null) {
                            // 限价单按价格换算数量；市价单直接按余额比例填充
                            if (orderType == 0) {
                                val inputPrice = view?.findViewById<AutofItEditText>(R.id.exchange_price_input)!!.text.toString()
                                // With no usable price, the radio is cleared and the method
                                // returns without lighting any bar.
                                if (inputPrice.isEmpty() || inputPrice == "--") {
                                    // 无定价时，回退至默认选择样式
                                    view?.findViewById<RadioGroup>(R.id.exchange_percent_tabs)!!.clearCheck()
                                    return
                                }
                                val num = NumberUtil.toDouble(inputPrice)
                                if (num != 0.0) {
                                    // 数量 = (1 - 费率) * 可用余额 * 百分比 / 买入价格
                                    val inputFee = userRate?.let { rate ->
                                        max(NumberUtil.toDouble(rate.makerRate), NumberUtil.toDouble(rate.takerRate))
                                    } ?: 0.0025
                                    // Balance 1000, fee 0.002 and 50% at price 20 give 0.998 ×
                                    // 1000 × 0.5 ÷ 20 = 24.95. The double goes through
                                    // BigDecimal(toString()).toPlainString(), so 1.0E-5 shows as
                                    // "0.000010".
                                    val amount = (1 - inputFee) * NumberUtil.toDouble(availabeAmount) * pos.toDouble() / num
                                    val result = BigDecimal(amount.toString()).toPlainString()
                                    view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText(result)
                                } else view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText("")
                            } else {
                                // 市价买单，100% 时直接填充可用余额
                                if ( pos == 1.0f)
                                    // For a market buy, the amount field holds a coinPair[1]
                                    // total, so 100% writes the balance text unchanged. Other
                                    // shares multiply it as a double.
                                    view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText(availabeAmount)
                                else {
                                    val result = NumberUtil.toDouble(availabeAmount) * pos
                                    if (result != 0.0)
                                        view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText(result.toString())
                                    else
                                        view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText("")
                                }
                            }
                        }
                    }

                } else {
                    val mWallet = sellWallet
                    if (mWallet != null) {
                        val availableAmount = mWallet.availableBalance
                        // fill in available if 100%
                        if (availableAmount != null) {
                            // For sells, 100% writes the balance text unchanged. Other shares use
                            // BigDecimal, for example 2.5 × 0.25 = 0.625. A zero result writes
                            // "0.0".
                            if (pos == 1.0f) {
                                view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText(availableAmount)
                            } else {
                                val result = BigDecimal(availableAmount).multiply(BigDecimal(pos.toString()))
                                if (result.toDouble() != 0.0)
                                    view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText(result.toPlainString())
                                else
                                    view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText("0.0")
                            }
                        }
                    }
                }
            }
        }
        // Lights the bars up to pos after the fill. This covers the case where the amount watcher
        // greyed them during the fill.
        highLightPercent(pos)
    }

    /**
     * 选择买卖方向
     * 主要流程：设置 buySide，更新按钮 UI 与刷新余额
     */
    private fun selectSide(isBuy: Boolean) {
        // buySide is set first, so updateBalanceView at the end reads the matching wallet and
        // currency.
        buySide = isBuy
        if (isBuy) {
            // 买
            view?.findViewById<RadioButton>(R.id.exchange_buy)!!.isChecked = true
            view?.findViewById<TextView>(R.id.exchange_submit)!!.text = getText(AppR.string.buy)
            view?.findViewById<TextView>(R.id.exchange_submit)!!.setBackgroundResource(
                AppR.drawable.bg_green
            )
            // For market orders (type 1), the amount field holds a total, so it is cleared and its
            // hint shows this side's currency.
            if (orderType == 1) {
                view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText("")
                view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.hint =
                    getString(AppR.string.trading_total, coinPair[1])
            }
        } else {
            // 卖
            view?.findViewById<RadioButton>(R.id.exchange_sell)!!.isChecked = true
            view?.findViewById<TextView>(R.id.exchange_submit)!!.text = getText(AppR.string.sell)
            view?.findViewById<TextView>(R.id.exchange_submit)!!.setBackgroundResource(
                AppR.drawable.bg_red
            )
            if (orderType == 1) {
                view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.setText("")
                view?.findViewById<AutofItEditText>(R.id.exchange_amount_input)!!.hint =
                    getString(AppR.string.trading_total, coinPair[0])
            }
        }

        // The balance refresh also clears amount, total and the percent selection.
        updateBalanceView()
    }

    /**
     * 深度类型切换（买卖盘/只买/只卖）
     */
    private fun setDepthType(depthType: Int) {
        // The type is always stored, but it is applied only when depth data is already cached.
        this.depthType = depthType
        // 已有深度数据时刷新
        depthResponse?.let {
            applyDepthType(depthType)
        }
    }

    /**
     * 输入百分比 高亮显示
     * @param pos
     */
    private fun highLightPercent(pos: Float) {
        // 全部置灰
        view?.findViewById<View>(R.id.exchange_percent_25p)!!.setBackgroundColor(ContextCompat.getColor(requireContext(), AppR.color.color_border))
        view?.findViewById<View>(R.id.exchange_percent_50p)!!.setBackgroundColor(ContextCompat.getColor(requireContext(), AppR.color.color_border))
        view?.findViewById<View>(R.id.exchange_percent_75p)!!.setBackgroundColor(ContextCompat.getColor(requireContext(), AppR.color.color_border))
        view?.findViewById<View>(R.id.exchange_percent_100p)!!.setBackgroundColor(ContextCompat.getColor(requireContext(), AppR.color.color_border))
        // The bars light cumulatively in the side colour after all four are greyed: 0.5 lights the
        // 25 and 50 bars, and 0 leaves all four grey.
        if (pos >= 0.25) view?.findViewById<View>(R.id.exchange_percent_25p)!!.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                if (buySide) AppR.color.color_buy else AppR.color.color_sell
            )
        )
        if (pos >= 0.5) view?.findViewById<View>(R.id.exchange_percent_50p)!!.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                if (buySide) AppR.color.color_buy else AppR.color.color_sell
            )
        )
        if (pos >= 0.75) view?.findViewById<View>(R.id.exchange_percent_75p)!!.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                if (buySide) AppR.color.color_buy else AppR.color.color_sell
            )
        )
        if (pos == 1.0f) view?.findViewById<View>(R.id.exchange_percent_100p)!!.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                if (buySide) AppR.color.color_buy else AppR.color.color_sell
            )
        )
    }

    /**
     * 检查安全等级是否足够进行交易下单
     * - 安全等级 < 2 时显示安全提示页面
     * - 安全等级合格但地区被限制时不允许下单
     *
     * @return 用户能否继续下单，未登录时返回 true
     */
    private fun checkSecurityLevel(): Boolean {
        // With no user this returns true. On the submit path requireLogin has already run. A
        // spacing below 2 opens the tips page with 2 and blocks the order. A forbidden country
        // also blocks it.
        val user = UserSessionManager.getUser() ?: return true

        if (user.spacing < 2) {
            SecurityTipsActivity.start(requireContext(), 2)
            return false
        }

        ForbiddenCheck(requireActivity()).let { check ->
            if (check.isCountryForbidden()) {
                return false
            }
        }

        return true
    }

    /**
     * 取 quotationPriceMap 中键最大的一项的值，为空时返回 "0"
     */
    private fun getLatestPrice(tradeMap: TradeMapping): CharSequence? {
        // The map is copied into a sorted map and the value under the greatest key is returned.
        if (tradeMap.quotationPriceMap.isEmpty()) {
            // An empty map returns early because lastKey throws NoSuchElementException on an empty
            // sorted map.
            return "0"
        }
        val map = sortedMapOf<Int, String>()
        map.putAll(tradeMap.quotationPriceMap)
        return map[map.lastKey()]
    }

    /**
     * 渲染买盘深度
     */
    private fun renderBuyDepth(depthsBuy: List<WsDepthResponse.DepthBean>, totalAmount: Double) {
        // Bars are cumulative: each row's fraction is the running sum of amounts down to that
        // level divided by totalAmount. Amounts 1, 2 and 3 with a total of 6 give 1/6, 3/6 and
        // 6/6. The formatted prices are gathered so DepthView receives their largest decimal
        // count.
        val count = depthsBuy.size.coerceAtMost(depthLimit)

        val depthItems = ArrayList<DepthView.DepthItem>()
        val decimals = ArrayList<String>()
        var aggregateAmount = 0.0

        for (index in 0 until count) {
            val level = depthsBuy[index]
            aggregateAmount += NumberUtil.toDouble(level.amount)

            depthItems.add(
                DepthView.DepthItem(
                    NumberFormatter.addThousandsSeparator(level.price),
                    NumberFormatter.abbreviateNumber(level.amount),
                    aggregateAmount / totalAmount
                )
            )
            decimals.add(NumberFormatter.addThousandsSeparator(level.price))
        }

        view?.findViewById<DepthView>(R.id.exchange_buy_depth)
            ?.setDepths(
                depthItems,
                NumberFormatter.maxDecimalPlaces(decimals),
            )
    }

    /**
     * 渲染卖盘深度
     */
    private fun renderSellDepth(depthsSell: List<WsDepthResponse.DepthBean>, totalAmount: Double) {
        // Works like renderBuyDepth, with the same cumulative fractions and decimal count, but
        // fills the sell ladder through fillRows with 0 as its second argument.
        val count = depthsSell.size.coerceAtMost(depthLimit)

        val depthItems = ArrayList<DepthView.DepthItem>()
        val decimals = ArrayList<String>()
        var aggregateAmount = 0.0

        for (index in 0 until count) {
            val level = depthsSell[index]
            aggregateAmount += NumberUtil.toDouble(level.amount)

            depthItems.add(
                DepthView.DepthItem(
                    NumberFormatter.addThousandsSeparator(level.price),
                    NumberFormatter.abbreviateNumber(level.amount),
                    aggregateAmount / totalAmount
                )
            )
            decimals.add(NumberFormatter.addThousandsSeparator(level.price))
        }

        view?.findViewById<DepthView>(R.id.exchange_sell_depth)
            ?.fillRows(
                depthItems,
                0,
                NumberFormatter.maxDecimalPlaces(decimals),
            )
    }

    /**
     * 工厂
     */
    companion object Factory {
        fun create(symbolId: Int, isBuyMode: Boolean): ExchangeSpotFragment {
            // key_model chooses the starting side that initViews passes to selectSide.
            // key_symbol_id holds the given symbol id.
            val fragment = ExchangeSpotFragment()
            val args = Bundle().apply {
                putInt("key_symbol_id", symbolId)
                putBoolean("key_model", isBuyMode)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
