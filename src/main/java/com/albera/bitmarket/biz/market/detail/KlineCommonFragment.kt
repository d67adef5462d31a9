/*
 * Shared base for market chart screens: it builds paged history requests for the selected step and
 * symbol, sends them through DetailViewModel, and passes the results to a child KlineViewFragment.
 * Live socket pushes are merged into the same chart while the fragment is resumed. The child calls
 * back through onLoadingChanged, which moves the page and starts the next request, and
 * onTimeChanged, which sets the start time used for pushes. A subclass must call
 * attachKlineFragment before onSymbolChanged, because that call stores the container the
 * replacement chart goes into.
 */
package com.albera.bitmarket.biz.market.detail

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.market.data.modle.Complete
import com.albera.bitmarket.biz.market.data.modle.KLineEntities
import com.albera.bitmarket.biz.market.data.modle.KLineEntity
import com.albera.bitmarket.biz.market.data.modle.MarketKlineRequest
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.bitmarket.biz.market.data.modle.WSComplete
import com.albera.bitmarket.biz.market.data.modle.WSKline
import com.albera.bitmarket.biz.market.data.modle.WSKlineData
import com.albera.bitmarket.common.ValueParser
import com.albera.core.ext.ActivityUtil
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.network.ws.ResponseListener
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.network.ws.WsResponse
import com.albera.core.ui.BaseFragment

/**
 * K线图页面公共类
 **/
open class KlineCommonFragment : BaseFragment(), ResponseListener, KlineViewFragment.KlineCallback {

    /**
     * Labels filled in onCreate in the same order as stepValues, so index 0 (time line) pairs with
     * "11" and index 3 with "15".
     */
    protected lateinit var mDurationsKey: Array<String>
    protected val stepValues: Array<String> =
        arrayOf("11", "1", "5", "15", "30", "60", "120", "240", "1d", "1w", "1m")

    protected var viewModel: DetailViewModel? = null
        private set
    protected var klineFragment: KlineViewFragment? = null
        private set

    protected var symbol: Int = 0
    protected var pageIndex = 1

    /**
     * Starts at "15", and onSymbolChanged resets it to this value.
     */
    protected var mCurrentStep: String = stepValues[3]
    val selectedStep: String get() = mCurrentStep

    /**
     * Zero means the next request ends at the current time; after a request it holds, in seconds,
     * the start of the window just asked for.
     */
    protected var cursorTime = 0L
    /**
     * Set by onTimeChanged and passed with every live kline push.
     */
    private var startTime = 0L
    private var lastKeyword: String = ""

    private val dataObserver: Observer<Resource<BaseRespondModel<KLineEntities>>> = Observer {
        onKlineResult(it)
    }

    /**
     * Each call moves the window back from the previous one; if parseDuration returned 3600 and
     * the time were 1,700,000,000 s, page 1 asks 1,699,996,400 to 1,700,000,000, then page 2 asks
     * 1,699,989,200 to 1,699,996,400.
     */
    private fun buildKlineRequest(step: String): MarketKlineRequest {
        mCurrentStep = step
        val request = MarketKlineRequest()
        request.symbol = symbol
        // A stored cursor is in seconds, so it is scaled to milliseconds to match
        // currentTimeMillis before the shared division below.
        cursorTime = if (cursorTime > 1) cursorTime * 1000 else System.currentTimeMillis()
        val interval = ValueParser.parseDuration(mCurrentStep, isLandscape)
        cursorTime = cursorTime / 1000 - interval * pageIndex
        request.from = cursorTime.toString()
        request.to = (cursorTime + interval * pageIndex).toString()
        // The time-line step "11" is sent to the server as "1".
        request.step = if (mCurrentStep == stepValues[0]) "1" else mCurrentStep
        return request
    }

    /**
     * Returns 2 for day, week or month steps ("1d", "1w", "1m"), 0 for the time line "11", and 1
     * for minute and hour steps such as "15".
     */
    private fun getStepType(step: String): Int {
        var stepType = 0
        if (step.contains("d") || step.contains("w") || step.contains("m")) {
            stepType = 2
        } else if (step != "11") {
            stepType = 1
        }
        return stepType
    }

    private fun onKlineResult(result: Resource<BaseRespondModel<KLineEntities>>) {
        // Runs before the status checks, so it happens on success and on failure alike.
        klineFragment?.addLoadingIdleHandler()
        if (result.status == DataStatus.SUCCESS && result.data != null) {
            if (result.data!!.success) {
                val klineEntityList: List<KLineEntity>? =
                    result.data!!.data.result
                if (klineEntityList != null) {
                    val isTimeLine = mCurrentStep == stepValues[0]
                    val stepType = getStepType(mCurrentStep)
                    klineFragment?.setKlineData(klineEntityList, pageIndex, isTimeLine, stepType)
                }
            } else {
                // Lowering the page makes the next left load ask for this page number again; page
                // 1 is never lowered.
                if (pageIndex > 1) {
                    pageIndex = pageIndex - 1
                }
            }
        } else if (pageIndex > 1) {
            // A page that failed to arrive is given back the same way.
            pageIndex = pageIndex - 1
        }
    }

    override fun onTimeChanged(time: Long, isByStep: Boolean) {
        // When set by step, the start is moved one step duration past the given time.
        if (isByStep) {
            val number = ValueParser.parseDuration(mCurrentStep, isLandscape)
            startTime = time + number
        } else {
            startTime = time
        }
    }

    override fun onLoadingChanged(isLeft: Boolean) {
        if (isLeft) {
            // Only loading toward the left (older data) moves to a new page; otherwise the current
            // page number is asked for again.
            pageIndex++
        }
        viewModel?.loadKline(buildKlineRequest(mCurrentStep))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDurationsKey = arrayOf(
            getString(R.string.market_time_line),
            getString(R.string.market_one_min),
            getString(R.string.market_five_min),
            getString(R.string.market_fifteen_min),
            getString(R.string.market_thirty_min),
            getString(R.string.market_one_hour),
            getString(R.string.market_two_hour),
            getString(R.string.market_four_hour),
            getString(R.string.market_one_day),
            getString(R.string.market_one_week),
            getString(R.string.market_one_month)
        )
        // Labels use getString, so this needs the fragment attached, which is true in onCreate.
        viewModel = ViewModelProvider(this).get(DetailViewModel::class.java)
        viewModel?.getKlineLiveData()?.observe(this, dataObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onDestroyView removes this observer, so it is added again whenever a new view is
        // created.
        viewModel?.getKlineLiveData()?.observe(this, dataObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel?.getKlineLiveData()?.removeObserver(dataObserver)
    }

    /**
     * Passed to parseDuration, so the window length for the same step can differ between
     * orientations.
     */
    protected var isLandscape: Boolean = false

    override fun onPause() {
        super.onPause()
        WebSocketClient.getInstance().removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Socket pushes reach onResponse only between onResume and onPause.
        WebSocketClient.getInstance().addListener(this)
    }

    private var containerId: Int = 0

    protected fun attachKlineFragment(containerId: Int) {
        this.containerId = containerId
        // A chart the child manager restored is reused instead of stacking a second one on it.
        klineFragment = (childFragmentManager.findFragmentByTag("KlineViewFragment") as? KlineViewFragment ?: KlineViewFragment()).apply {
            setCallback(this@KlineCommonFragment)
        }
        // The chart is added only when the container exists in this fragment's view, the activity
        // is alive and not finishing, and the chart is not already added.
        if (klineFragment != null) {
            var isActivityAlive = true
            if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                if (activity != null) {
                    isActivityAlive = ActivityUtil.isAlive(activity!!)
                }
            } else {
                isActivityAlive = false
            }
            if (view != null && view!!.findViewById<View>(containerId) != null && isActivityAlive && !klineFragment!!.isAdded) {
                try {
                    childFragmentManager
                        .beginTransaction()
                        .add(containerId, klineFragment!!, "KlineViewFragment")
                        .commit()
                } catch (e: IllegalArgumentException) {
                    // ignored
                }
            }
        }
    }

    open fun onSymbolChanged(map: TradeMapping) {
        // Paging state is reset so the new symbol's first request ends at the current time.
        symbol = map.symbol
        mCurrentStep = stepValues[3]
        pageIndex = 1
        cursorTime = 0
        val beginTransaction = childFragmentManager.beginTransaction()
        val klineFragmentTemp = KlineViewFragment()
        klineFragmentTemp.setCallback(this)
        if (klineFragment != null)
            beginTransaction.remove(klineFragment!!)
        // The new chart uses the same tag, so attachKlineFragment finds it later.
        beginTransaction.add(containerId, klineFragmentTemp, "KlineViewFragment").commit()
        klineFragment = klineFragmentTemp
    }

    /**
     * keyword is one of the mDurationsKey labels; comparing it with the previous label lets the
     * chart switch layers when entering or leaving the time line.
     */
    protected fun reloadKline(keyword: String, stepValue: String) {
        klineFragment?.resetKlineView()
        val isTimeline = keyword == mDurationsKey[0]
        val wasTimeline = lastKeyword == mDurationsKey[0]
        klineFragment?.updateRenderLayers(isTimeline, wasTimeline)
        viewModel?.loadKline(buildKlineRequest(stepValue))
        // Stored after the request so the next call compares against this selection.
        lastKeyword = keyword
    }

    override fun onResponse(response: WsResponse) {
        val subscribe = response.getString("subscribe")
        if (subscribe == "kline") {
            val wsKline = response.parse(WSKline::class.java)
            // A null parse also ends here, because null never equals mCurrentStep, so pushes for
            // another step or symbol are dropped.
            if (wsKline?.step != mCurrentStep || wsKline.symbol != symbol) {
                response.recycle()
                return
            }
            wsKline.data?.let {
                klineFragment?.applyResultBean(
                    it, startTime, mCurrentStep == stepValues[0],
                    getStepType(mCurrentStep)
                )
            }
            // The response is recycled on both the drop path and the apply path.
            response.recycle()
        } else if ("trade" == subscribe) {
            // Trade pushes are only read for the current symbol and when the first trade exists.
            val wsComplete = response.parse(WSComplete::class.java)
            if (wsComplete != null
                && wsComplete.symbol == symbol
                && wsComplete.data != null
                && !wsComplete.data.trades.isEmpty()
                && !wsComplete.data.trades.isEmpty()
                && cachedKline != null
            ) {
                val price = (wsComplete.data.trades[0] as Complete).price

            }
        }
    }

    private var cachedKline: WSKlineData? = null

}
