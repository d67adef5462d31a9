/*
 * Hosts the candlestick chart screen for one trading symbol: duration buttons, a popup of extra
 * durations, analysis overlay buttons, toggled indicator panes and a bottom child fragment. Clicks
 * arrive through onClick, which routes duration choices to selectDuration and chart changes to the
 * klineFragment supplied by the base class. selectDuration sends two WebSocket requests, maps the
 * chosen label to a step and calls reloadKline. The symbol id and name come from arguments written
 * by createInstance. When the symbol changes, the bottom fragment is rebuilt for the new symbol.
 */
package com.albera.bitmarket.biz.market.detail

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alsavo.bitmarket.R
import com.google.android.material.internal.FlowLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.albera.bitmarket.biz.market.data.SubscribeMessageBuilder
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.bitmarket.common.ValueParser
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.util.DisplayUtil
import com.albera.core.widget.FontIconTextView

/**
 * Duration buttons, analysis buttons and indicator toggles all share this one click handler,
 * registered in onViewCreated.
 */
class KLineFragment : KlineCommonFragment(), View.OnClickListener {

    /**
     * Builds the kline request payloads that selectDuration sends through the WebSocket client.
     */
    private val dataRepository = SubscribeMessageBuilder.obtain()
    /**
     * Holds the duration view currently drawn in the primary color, so the next selection can turn
     * it back to the secondary color.
     */
    private var checkedView: TextView? = null
    /**
     * Set lazily by showDurationPopup and reused on later popup openings.
     */
    private lateinit var mLayoutInflate: LayoutInflater
    /**
     * Replaced on every showDurationPopup call, and released in onDestroyView.
     */
    private var popupWindow: PopupWindow? = null
    override fun getLayoutId(): Int = R.layout.market_detail_kline

    companion object {
        /**
         * The two bundle keys must match the ones onViewCreated reads back.
         */
        fun createInstance(tokenId: Int, symbolName: String): KLineFragment {
            val kLineFragment = KLineFragment()
            val bundle = Bundle()
            bundle.putInt("key_symbol_id", tokenId)
            bundle.putString("key_symbol_name", symbolName)
            kLineFragment.arguments = bundle
            return kLineFragment
        }
    }

    /**
     * The view's tag records whether the pane is shown, where "1" means shown. An untagged view
     * takes the show branch on its first click. The container grows or shrinks by 70dp, for
     * example 210px at density 3, so the chart area follows the number of open panes.
     */
    private fun toggleIndicator(indicatorView: TextView, analysisSuite: Int) {
        val layoutParameter = requireView().findViewById<FrameLayout>(R.id.kline_layout_container).layoutParams
        // 如果当前显示，隐藏它
        if (indicatorView.tag == "1") {
            layoutParameter.height -= DisplayUtil.dpToPixels(requireContext(), 70f)
            requireView().findViewById<FrameLayout>(R.id.kline_layout_container).layoutParams = layoutParameter

            indicatorView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_secondary))
            // Hiding passes 210 with the suite code, while showing passes 209.
            klineFragment?.setChartType(analysisSuite, 210)
            indicatorView.tag = "0"
        } else {
            // 显示
            layoutParameter.height += DisplayUtil.dpToPixels(requireContext(), 70f)
            requireView().findViewById<FrameLayout>(R.id.kline_layout_container).layoutParams = layoutParameter
            indicatorView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_primary))
            klineFragment?.setChartType(analysisSuite, 209)
            indicatorView.tag = "1"
        }
    }

    /**
     * Returns 0 when the fragment has no context. Otherwise it is the screen width less 32dp, for
     * example 1080 - 96 = 984px at density 3.
     */
    private val popupWidth: Int
        get() {
            val context: Context = context ?: return 0
            val screenWidth: Int = DisplayUtil.getScreenWidth(context)
            return screenWidth - DisplayUtil.dpToPixels(
                context, 32.0f
            )
        }

    private fun showDurationPopup() {
        if (!::mLayoutInflate.isInitialized) {
            mLayoutInflate = LayoutInflater.from(context)
        }
        // A new popup is inflated on each call, so no item views carry over from an earlier
        // opening.
        val mainView = mLayoutInflate.inflate(
            R.layout.market_detail_pop,
            requireView().findViewById(R.id.kline_root),
            false
        ) as FlowLayout
        // These six labels are the mDurationsKey entries not bound to a fixed button, since
        // indexes 0, 3, 5, 7 and 8 belong to the line, 15m, 1h, 4h and 1d buttons.
        for (word in listOf(
            mDurationsKey[1], mDurationsKey[2], mDurationsKey[4],
            mDurationsKey[6], mDurationsKey[9], mDurationsKey[10]
        )) {
            val textView =
                mLayoutInflate.inflate(R.layout.market_detail_pop_item, mainView, false) as TextView
            textView.text = word
            textView.setOnClickListener {
                // While data is loading, a tap only closes the popup, so the "more" label and the
                // selection stay unchanged.
                if (viewModel?.isLoading() == true) {
                    popupWindow?.dismiss()
                } else {
                    // The "more" button shows the chosen label and becomes the highlighted view.
                    requireView().findViewById<TextView>(R.id.kline_duration_more).text = word
                    selectDuration(word, requireView().findViewById(R.id.kline_duration_more))
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            mainView.addView(textView)
        }
        // -2 is the WRAP_CONTENT height, so the popup is as tall as its rows of items.
        this.popupWindow = PopupWindow(
            mainView, this.popupWidth,
            -2
        )
        popupWindow?.isOutsideTouchable = true
        val outLocations = intArrayOf(0, 0)
        requireView().findViewById<TextView>(R.id.kline_duration_more).getLocationInWindow(outLocations)

        // Places the popup under the "more" button: its window y plus its measured height plus
        // 20px.
        popupWindow?.showAtLocation(
            requireView().findViewById<View>(R.id.kline_root), Gravity.TOP, 0,
            outLocations[1] + requireView().findViewById<TextView>(R.id.kline_duration_more).measuredHeight + 20
        )
    }

    /**
     * 核心刷新方法
     */
    private fun selectDuration(keyWord: String, checkedView: TextView) {
        // The highlight moves and the popup closes before the loading check, so a tap during
        // loading still recolors the views but triggers no request.
        this.checkedView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_secondary))
        checkedView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_primary))
        this.checkedView = checkedView
        this.popupWindow?.dismiss()
        if (this.viewModel != null && this.viewModel!!.isLoading()) return
        // Resetting the cursor and the page means reloadKline starts again from the first page for
        // the new step.
        cursorTime = 0L
        pageIndex = 1

        // Both messages are built from mCurrentStep before it is reassigned below, so they carry
        // the previously selected step, not keyWord's.
        WebSocketClient.getInstance().send(
            65521,
            dataRepository.buildKlineMessage(symbol, mCurrentStep, 209)
        )
        WebSocketClient.getInstance().send(
            65521,
            dataRepository.buildKlineMessage(symbol, mCurrentStep, 210)
        )

        // Finds keyWord in mDurationsKey and takes the matching stepValues entry. The same mapping
        // is computed again as the reloadKline argument.
        val keyStep = ValueParser.mapValue(keyWord, mDurationsKey, stepValues)
        mCurrentStep = keyStep
        reloadKline(keyWord, ValueParser.mapValue(keyWord, mDurationsKey, stepValues))
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View?) {
        // Only the fixed duration buttons are blocked while loading. The "more" button still opens
        // the popup, whose items do their own loading check. The click is still tracked before
        // returning.
        if (viewModel?.isLoading() == true && view?.id in listOf(
                R.id.kline_duration_line, R.id.kline_duration_15m, R.id.kline_duration_1h,
                R.id.kline_duration_4h, R.id.kline_duration_1d
            )
        ) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        when (view?.id) {
            R.id.kline_duration_line -> {
                // Picking a fixed duration puts the "more" button back to its default text, so it
                // no longer shows a popup label.
                requireView().findViewById<TextView>(R.id.kline_duration_more).text =
                    getString(R.string.market_more)
                selectDuration(
                    mDurationsKey[0],
                    requireView().findViewById(R.id.kline_duration_line)
                )
            }

            R.id.kline_duration_15m -> {
                requireView().findViewById<TextView>(R.id.kline_duration_more).text =
                    getString(R.string.market_more)
                selectDuration(
                    mDurationsKey[3],
                    requireView().findViewById(R.id.kline_duration_15m)
                )
            }

            R.id.kline_duration_1h -> {
                requireView().findViewById<TextView>(R.id.kline_duration_more).text =
                    getString(R.string.market_more)
                selectDuration(
                    mDurationsKey[5],
                    requireView().findViewById(R.id.kline_duration_1h)
                )
            }

            R.id.kline_duration_4h -> {
                requireView().findViewById<TextView>(R.id.kline_duration_more).text =
                    getString(R.string.market_more)
                selectDuration(
                    mDurationsKey[7],
                    requireView().findViewById(R.id.kline_duration_4h)
                )
            }

            R.id.kline_duration_1d -> {
                requireView().findViewById<TextView>(R.id.kline_duration_more).text =
                    getString(R.string.market_more)
                selectDuration(
                    mDurationsKey[8],
                    requireView().findViewById(R.id.kline_duration_1d)
                )
            }

            R.id.kline_duration_more -> showDurationPopup()

            // The three overlays share 211 as their second argument and differ only by their first
            // code.
            R.id.kline_analysis_ma -> klineFragment?.setChartType(193, 211)

            R.id.kline_analysis_ema -> klineFragment?.setChartType(194, 211)

            R.id.kline_analysis_boll -> klineFragment?.setChartType(195, 211)

            // Each indicator gets its own suite code. Its on or off state lives in the view's tag.
            R.id.kline_indicator_vol -> toggleIndicator(
                requireView().findViewById(R.id.kline_indicator_vol),
                196
            )

            R.id.kline_indicator_macd -> toggleIndicator(
                requireView().findViewById(R.id.kline_indicator_macd),
                197
            )

            R.id.kline_indicator_kdj -> toggleIndicator(
                requireView().findViewById(R.id.kline_indicator_kdj),
                199
            )

            R.id.kline_indicator_rsi -> toggleIndicator(
                requireView().findViewById(R.id.kline_indicator_rsi),
                198
            )

            // Asks the hosting DetailActivity to switch to landscape.
            R.id.kline_full_screen -> {
                (activity as DetailActivity).setOrientationLandscape(true)
            }
        }
        // Runs for every click that reaches the when block, including ids not handled there.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 加载底部视图
        arguments?.let {
            // A missing id falls back to 0, and a missing name falls back to "/".
            val tokenId = it.getInt("key_symbol_id", 0)
            symbol = tokenId
            val symbolName = requireArguments().getString("key_symbol_name", "/")
            val fragment = BottomFragment.newInstance(tokenId, symbolName)
            // The tag check keeps a restored BottomFragment from being added a second time when
            // the view is recreated.
            if (childFragmentManager.findFragmentByTag("BottomFragment") == null) {
                childFragmentManager.beginTransaction().add(R.id.kline_bottom_container, fragment, "BottomFragment")
                    .commit()
            }
        }
        // The chart is attached before any click can reach klineFragment through the listeners
        // below.
        attachKlineFragment(R.id.kline_layout_container)
        // The 15m button is the initial highlighted duration, so the first selection recolors it.
        this.checkedView = requireView().findViewById(R.id.kline_duration_15m)
        requireView().findViewById<TextView>(R.id.kline_duration_line)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.kline_duration_15m)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.kline_duration_1h)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.kline_duration_4h)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.kline_duration_1d)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.kline_duration_more)?.setOnClickListener(this)

        requireView().findViewById<RadioButton>(R.id.kline_analysis_ma)?.setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.kline_analysis_ema)?.setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.kline_analysis_boll)?.setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.kline_indicator_vol)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.kline_indicator_macd)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.kline_indicator_kdj)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.kline_indicator_rsi)?.setOnClickListener(this)
        requireView().findViewById<FontIconTextView>(R.id.kline_full_screen)?.setOnClickListener(this)

    }

    override fun onDestroyView() {
        // The popup is closed before the view goes away, and the reference is cleared so later
        // calls do not touch a popup tied to the old view.
        popupWindow?.dismiss()
        popupWindow = null
        super.onDestroyView()
    }

    override fun onSymbolChanged(token: TradeMapping) {
        // The "more" label resets because a new symbol starts without a popup duration chosen.
        requireView().findViewById<TextView>(R.id.kline_duration_more).text = getText(R.string.market_more)
        val oldVal = this.childFragmentManager.findFragmentByTag("BottomFragment")
        val transaction = this.childFragmentManager
            .beginTransaction()
        // Removing the old fragment and adding the new one in a single transaction leaves one
        // fragment under the tag.
        oldVal?.let { transaction.remove(it) }
        val fragment = BottomFragment.newInstance(token.symbol, token.name)
        transaction.add(R.id.kline_bottom_container, fragment, "BottomFragment")
            .commit()
        // The base class handles the rest of the symbol change after the bottom fragment is
        // swapped.
        super.onSymbolChanged(token)
    }
}
