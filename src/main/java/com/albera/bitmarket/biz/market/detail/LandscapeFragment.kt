/*
 * Shows one market symbol's kline chart full-screen in landscape, with a header of price, high,
 * low, volume and change, and rows of indicator and interval radio buttons. newInstance stores the
 * symbol id in the arguments; onViewCreated reads it, fills the header from the Provider mapping,
 * attaches the chart and routes every tab click to onClick. Indicator tabs only change the
 * attached chart's type, while interval tabs go through selectKlineInterval, which resets the
 * paging state it shares with KlineCommonFragment, sends two socket messages and reloads. The
 * caller keeps the header fresh through updateTicker and updatePrice, which do nothing unless the
 * fragment is resumed.
 */
package com.albera.bitmarket.biz.market.detail

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.R.id as ViewId
import com.albera.bitmarket.biz.market.data.Provider
import com.albera.bitmarket.biz.market.data.SubscribeMessageBuilder
import com.albera.bitmarket.biz.market.data.modle.Data
import com.albera.bitmarket.widget.PriceView
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.util.StringUtils
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView

class LandscapeFragment : KlineCommonFragment(), View.OnClickListener {

    companion object Factory {
        /**
         * Builds the fragment with the symbol id under "key_symbol_id", the same key onViewCreated
         * reads, so renaming one side breaks the lookup and silently falls back to the default id
         * there.
         */
        fun newInstance(symbolId: Int): LandscapeFragment {
            val fragment = LandscapeFragment()

            val args = Bundle()
            args.putInt("key_symbol_id", symbolId)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * One message builder is obtained per fragment and reused for every interval change below.
     */
    private val marketData = SubscribeMessageBuilder.obtain()

    /**
     * Holds the view of the last processed interval click; it is read back as a RadioButton, so
     * only radio buttons should ever reach selectKlineInterval.
     */
    private var selectedTab: View? = null

    /**
     * The initial period uses index 3, the same index the fifteen-minute tab maps to. This
     * initializer runs during construction, so stepValues must already work before onCreate.
     */
    private var klinePeriod: String = stepValues[3]

    @SensorsDataInstrumented
    private fun onBackButtonClick(v: View?) {
        activity?.onBackPressed()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Maps the clicked interval tab to a period and title, resets paging and reloads. It is only
     * reached from onClick's else branch, for ids that are not indicator tabs.
     */
    private fun selectKlineInterval(v: View?) {
        // while loading, keep the previously selected interval checked
        if (viewModel?.isLoading() == true) {
            // With no earlier tab recorded, a click during loading is not blocked and is processed
            // like any other.
            if (selectedTab != null) {
                (selectedTab as RadioButton).isChecked = true
                return
            }
        }

        var tabTitle = ""
        // Tab order must match the index order of stepValues and mDurationsKey, from 0
        // for the time line to 10 for one month. An unknown id keeps the current period, leaves
        // the title empty and still reloads below.
        when (v?.id) {
            R.id.kline_time_line -> {
                klinePeriod = stepValues[0]
                tabTitle = mDurationsKey[0]
            }
            R.id.kline_one_min -> {
                klinePeriod = stepValues[1]
                tabTitle = mDurationsKey[1]
            }
            R.id.kline_five_min -> {
                klinePeriod = stepValues[2]
                tabTitle = mDurationsKey[2]
            }
            R.id.kline_fifteen_min -> {
                klinePeriod = stepValues[3]
                tabTitle = mDurationsKey[3]
            }
            R.id.kline_thirty_min -> {
                klinePeriod = stepValues[4]
                tabTitle = mDurationsKey[4]
            }
            R.id.kline_one_hour -> {
                klinePeriod = stepValues[5]
                tabTitle = mDurationsKey[5]
            }
            R.id.kline_two_hour -> {
                klinePeriod = stepValues[6]
                tabTitle = mDurationsKey[6]
            }
            R.id.kline_four_hour -> {
                klinePeriod = stepValues[7]
                tabTitle = mDurationsKey[7]
            }
            R.id.kline_one_day -> {
                klinePeriod = stepValues[8]
                tabTitle = mDurationsKey[8]
            }
            R.id.kline_one_week -> {
                klinePeriod = stepValues[9]
                tabTitle = mDurationsKey[9]
            }
            R.id.kline_one_month -> {
                klinePeriod = stepValues[10]
                tabTitle = mDurationsKey[10]
            }
            else -> {
            }
        }

        // Recorded even for an unknown id, so a later click during loading re-checks that view.
        selectedTab = v
        // restart loading from the first page
        cursorTime = 0L
        pageIndex = 1
        // Both messages are built from symbol and mCurrentStep as they stand before reloadKline
        // receives the new period, and differ only in their last argument.
        WebSocketClient.getInstance().send(65521,
                marketData.buildKlineMessage(symbol, mCurrentStep, 209))
        WebSocketClient.getInstance().send(65521,
                marketData.buildKlineMessage(symbol, mCurrentStep, 210))

        // For an unknown id this passes an empty title and the unchanged period.
        reloadKline(tabTitle, klinePeriod)
    }

    /**
     * Pushes a ticker update into the header; when the fragment is below RESUMED the update is
     * dropped, not queued, so the header shows the last accepted values.
     */
    fun updateTicker(data: Data) {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }

        view?.findViewById<DINTextVIew>(ViewId.kline_high)!!.text = data.h
        view?.findViewById<DINTextVIew>(ViewId.kline_low)!!.text = data.l
        view?.findViewById<DINTextVIew>(ViewId.kline_vol)!!.text = data.v
        // Shows the local-currency value as an approximation: rate followed by sign after a "≈"
        // prefix.
        view?.findViewById<DINTextVIew>(ViewId.kline_price_local)!!.text = "\u2248${data.rate}${data.sign}"
        view?.findViewById<DINTextVIew>(ViewId.kline_price_change)!!.text = StringUtils.formatPercent(data.fluctuation)
        // The price text and the change colour are set only while a context is attached; the other
        // fields above are updated regardless.
        context?.let {
            view?.findViewById<PriceView>(ViewId.kline_price)!!.text = data.c
            // The change colour follows the increase flag: "1" uses color_buy, "0" uses
            // color_sell, and any other value, including null, uses color_secondary.
            when (data.increase) {
                "1" -> {
                    view?.findViewById<DINTextVIew>(ViewId.kline_price_change)!!.setTextColor(ContextCompat.getColor(it, R.color.color_buy))
                }
                "0" -> {
                    view?.findViewById<DINTextVIew>(ViewId.kline_price_change)!!.setTextColor(ContextCompat.getColor(it, R.color.color_sell))
                }
                else -> {
                    view?.findViewById<DINTextVIew>(ViewId.kline_price_change)!!.setTextColor(ContextCompat.getColor(it, R.color.color_secondary))
                }
            }
        }
    }

    /**
     * Updates only the price, under the same resumed check as updateTicker, so a value sent while
     * paused is lost.
     */
    fun updatePrice(price: String) {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        view?.findViewById<PriceView>(ViewId.kline_price)!!.text = price
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Symbol is set here, before the chart is attached and before any click can send a message
        // with it; 53 is used when the argument is missing.
        symbol = requireArguments().getInt("key_symbol_id", 53)
        // When the Provider has no mapping for the symbol, the header keeps its layout defaults
        // until the first updateTicker.
        Provider.instance.findMappingBySymbol(symbol)?.let {
            view.findViewById<TextView>(ViewId.kline_trade_pair)!!.text = it.name
            view.findViewById<PriceView>(ViewId.kline_price)!!.text = it.c
            view.findViewById<DINTextVIew>(ViewId.kline_high)!!.text = it.h
            view.findViewById<DINTextVIew>(ViewId.kline_low)!!.text = it.l
            view.findViewById<DINTextVIew>(ViewId.kline_vol)!!.text = it.v
            view.findViewById<DINTextVIew>(ViewId.kline_price_local)!!.text = "\u2248${it.rate}${it.sign}"
            view.findViewById<DINTextVIew>(ViewId.kline_price_change)!!.text = StringUtils.formatPercent(it.fluctuation)
        }
        // The chart is attached before the tab listeners are set, so klineFragment can return
        // it when a tab is clicked.
        attachKlineFragment(R.id.kline_landscape_container)
        // All indicator and interval tabs share one listener, onClick, which tells them apart by
        // view id; a tab missing from the layout is skipped by the safe call.
        view.findViewById<RadioButton>(ViewId.kline_tab_ma)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_tab_ema)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_tab_boll)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_tab_vol)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_tab_macd)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_tab_rsi)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_tab_kdj)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_time_line)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_one_min)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_five_min)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_fifteen_min)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_thirty_min)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_one_hour)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_two_hour)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_four_hour)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_one_day)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_one_week)?.setOnClickListener(this)
        view.findViewById<RadioButton>(ViewId.kline_one_month)?.setOnClickListener(this)

        // The half-screen button closes this screen through onBackButtonClick, which does its own
        // click tracking because it bypasses onClick.
        view.findViewById<FontIconTextView>(ViewId.kline_half_screen)?.setOnClickListener {
            onBackButtonClick(it)
        }
        activity?.window?.decorView?.systemUiVisibility
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.kline_tab_ma -> {
                // klineFragment is null-safe here, so a click before the chart is attached does
                // nothing.
                klineFragment?.setChartType(193, 211)
            }
            R.id.kline_tab_ema -> {
                klineFragment?.setChartType(194, 211)
            }
            R.id.kline_tab_boll -> {
                klineFragment?.setChartType(195, 211)
            }
            R.id.kline_tab_vol -> {
                klineFragment?.setChartType(196, 211)
            }
            R.id.kline_tab_macd -> {
                klineFragment?.setChartType(197, 211)
            }
            R.id.kline_tab_rsi -> {
                klineFragment?.setChartType(198, 211)
            }
            R.id.kline_tab_kdj -> {
                klineFragment?.setChartType(199, 211)
            }
            else -> {
                selectKlineInterval(v)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Supplies the landscape layout to the base class, which inflates it; every view id looked up
     * above must exist in it.
     */
    override fun getLayoutId(): Int {
        return R.layout.market_detail_landscape
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate returns, so the base class's onCreate runs with the value held
        // before this line.
        isLandscape = true
    }
}
