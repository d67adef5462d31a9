/*
 * Hosts an interactive K-line chart: styles it when the view is created, turns loaded candle lists
 * into chart entries, and writes a coloured summary of one entry's indicator values into kline_ma.
 * Data comes in through setKlineData. A batch for page 1 or lower replaces the entry set, and a
 * later page, requested by the chart's left-edge refresh, is put in front of it; either way the
 * newest entry is then highlighted. chartType is set by setChartType and decides which indicator
 * text showEntryHighlight builds, while updateRenderLayers swaps between time-line drawing and
 * indicator/volume drawings. Loading state goes out through KlineCallback, and the full-view
 * loading indicator is hidden by a one-shot idle handler.
 */
package com.albera.bitmarket.biz.market.detail

import android.graphics.Typeface
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.market.data.modle.KLineEntity
import com.albera.bitmarket.biz.market.data.modle.WSKlineData
import com.albera.bitmarket.widget.InteractiveKLineLayout
import com.albera.core.util2.gone
import com.albera.core.util2.visible
import com.albera.core.ui.BaseFragment
import com.wordplat.ikvstockchart.KLineHandler
import com.wordplat.ikvstockchart.entry.Entry
import com.wordplat.ikvstockchart.entry.EntrySet
import com.wordplat.ikvstockchart.render.KLineRender
import kotlinx.android.synthetic.main.market_kline_view.*

class KlineViewFragment: BaseFragment() {

    // Layer instances are cached so that updateRenderLayers can later remove the same object it
    // added; each stays null until first needed.
    private var timeLineLayer: com.wordplat.ikvstockchart.drawing.TimeLineDrawing? = null
    private var indicatorLayer: com.wordplat.ikvstockchart.drawing.MADrawing? = null
    private var volumeLayer: com.wordplat.ikvstockchart.drawing.KLineVolumeDrawing? = null

    // Survives across setKlineData calls, so duplicates are caught across batches too: if one
    // batch ends at time label 1000 and the next starts at 1000, that first candle is skipped.
    private var lastEntry: Entry? = null

    private var callback: KlineCallback? = null

    // Created lazily and reused on every addLoadingIdleHandler call.
    private var idleHandler: MessageQueue.IdleHandler ?= null

    // 193 MA、194 EMA、195 BOLL，196~199 为副图指标
    private var chartType = 193

    override fun getLayoutId(): Int = R.layout.market_kline_view

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Left refresh lets scrolling to the oldest end trigger onLeftRefresh, which starts
        // loading an earlier page; right refresh stays off.
        kline_layout.kLineView.setEnableLeftRefresh(true)
        kline_layout.kLineView.setEnableRightRefresh(false)
        kline_layout.kLineView.render.sizeColor.setGridColor(ContextCompat.getColor(requireContext(), R.color.color_divider))

        context?.let {
            val renderStyle = kline_layout.kLineView.render.sizeColor
            renderStyle.setIncreasingColor(ContextCompat.getColor(it, R.color.color_primary))
            renderStyle.setDecreasingColor(ContextCompat.getColor(it, R.color.color_pop))
            // Each createFromAsset call builds a separate Typeface from the same font asset.
            renderStyle.setTypeface(Typeface.createFromAsset(activity?.assets, "din.otf"))
            renderStyle.xLabelTypeface = Typeface.createFromAsset(activity?.assets, "din.otf")
            renderStyle.yLabelTypeface = Typeface.createFromAsset(activity?.assets, "din.otf")
            renderStyle.markerTypeface = Typeface.createFromAsset(activity?.assets, "din.otf")
        }

        kline_layout.kLineHandler = createKLineHandler(kline_layout)

        kline_view_loading?.visible()
        callback?.onLoadingChanged(false)
    }

    // Taps highlight the newest entry, and highlight gestures show the chosen entry's values. A
    // left refresh shows the small loading indicator and reports loading as true. The cancel,
    // right-refresh and double-tap callbacks do nothing.
    private fun createKLineHandler(klineLayout: InteractiveKLineLayout) = object : KLineHandler {
        override fun onSingleTap(event: MotionEvent?, x: Float, y: Float) = this@KlineViewFragment.onKlineTouch(klineLayout)

        override fun onLeftRefresh() {
            kline_left_loading.visible()
            callback?.onLoadingChanged(true)
        }

        override fun onCancelHighlight() {}

        override fun onRightRefresh() {}

        override fun onHighlight(selectedEntry: Entry?, position: Int, x: Float, y: Float) {
            selectedEntry?.let {
                this@KlineViewFragment.onEntrySelected(it, klineLayout)
            }
        }

        override fun onDoubleTap(event: MotionEvent?, x: Float, y: Float) {}
    }

    // Hides the full-view loading indicator once the calling thread's message queue next goes
    // idle, after the messages already queued (such as pending layout and drawing) are handled.
    // Because the handler returns false, it is removed after one run, so it can be added again for
    // the next load.
    fun addLoadingIdleHandler() {
        if (idleHandler == null) {
            idleHandler = getMsgQueueIdleHandler()
        }
        //将IdleHandler对象添加到MessageQueue中
        val messageQueue = Looper.myQueue() //MessageQueue
        messageQueue.addIdleHandler(idleHandler!!) //添加IdleHandler到消息队列中
    }

    //返回false，执行一次后即被移除
    private fun getMsgQueueIdleHandler() = MessageQueue.IdleHandler {
        // Safe call, because the view may be gone by the time the queue is idle.
        kline_view_loading?.gone()
        false
    }

    // Needs more than one entry; a set holding a single entry shows no highlight.
    private fun highlightLastEntry(klineLayout: InteractiveKLineLayout?) {
        val entries = klineLayout?.kLineView?.render?.entrySet?.entryList
        entries?.let { data ->
            if (data.size > 1) {
                showEntryHighlight(data[data.size - 1], kline_layout)
            }
        }
    }

    private fun onKlineTouch(klineLayout: InteractiveKLineLayout) {
        this.highlightLastEntry(klineLayout)
    }

    private fun onEntrySelected(entry: Entry, klineLayout: InteractiveKLineLayout) {
        this.showEntryHighlight(entry, klineLayout)
    }

    // Only chart types 193 to 195 change kline_ma; types 196 to 199 leave whatever text is already
    // there. Each case formats three values from the entry into a string resource and colours one
    // part per value.
    private fun showEntryHighlight(entry: Entry, klineLayout: InteractiveKLineLayout?) {
        if (context == null) return
        if (klineLayout == null) return

        val renderStyle = klineLayout.kLineView.render.sizeColor
        when (chartType) {
            193 -> {
                val text2Highlight = String.format(resources.getString(R.string.ma_highlight), entry.ma5, entry.ma10, entry.ma20)
                renderStyle?.let {
                    kline_ma.text = buildHighlightText(text2Highlight, renderStyle.ma5Color, renderStyle.ma10Color, renderStyle.ma20Color)
                }

            }
            194 -> {
                val text2Highlight = String.format(resources.getString(R.string.ema_highlight), entry.ema5, entry.ema10, entry.ema20)
                renderStyle?.let {
                    kline_ma.text = this.buildHighlightText(text2Highlight, it.ma5Color, it.ma10Color, it.ma20Color)
                }
            }
            195 -> {
                val text2Highlight = String.format(resources.getString(R.string.boll_highlight0), entry.bollUp, entry.bollMb, entry.bollDn)
                renderStyle?.let {
                    // Colour order differs from the MA and EMA cases: the upper band gets
                    // ma10Color, the middle gets ma5Color and the lower gets ma20Color.
                    kline_ma.text = this.buildHighlightText(text2Highlight, it.ma10Color, it.ma5Color, it.ma20Color)
                }
            }
        }
    }

    // Uses each ● as a part marker. The marker is replaced by a space, and a colour span runs from
    // that marker to the next. Example: "X●a●b●c" splits into X, a, b, c, giving point0=1,
    // point1=3, point3=5 and point2=7, so [1,3) gets colour 0, [3,5) colour 1 and [5,7) colour 2,
    // while the leading X stays uncoloured. The string must hold at least one ● with text after
    // it, or ss[1] is out of range.
    private fun buildHighlightText(str: String, partColor0: Int, partColor1: Int, partColor2: Int): SpannableString {
        val strArr =  "[\u25cf]".toRegex().split(str)
        // Drops empty trailing pieces, such as the one left when the string ends with a ●.
        val ss = strArr.dropLastWhile { it.isEmpty() }.toTypedArray()

        val result = SpannableString(str.replace("\u25cf", " "))
        val point0 = ss[0].length
        val point1 = point0 + ss[1].length + 1
        val point2 = str.length
        result.setSpan(ForegroundColorSpan(partColor0), point0, point1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        if (ss.size > 2) {
            val point3 = point1 + ss[2].length + 1
            result.setSpan(ForegroundColorSpan(partColor1), point1, point3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            result.setSpan(ForegroundColorSpan(partColor2), point3, point2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        } else {
            result.setSpan(ForegroundColorSpan(partColor1), point1, point2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return result
    }

    // Types 193 to 195 switch the main-chart overlay, and types 196 to 199 pass operation on to
    // the layout's chart selectors. The view then redraws and re-highlights the newest entry so
    // the summary text matches the new type.
    fun setChartType(type: Int, operation: Int) {
        chartType = type
        when(type) {
            193 -> kline_layout.render.showMA()
            194 -> kline_layout.render.showEMA()
            195 -> kline_layout.render.showBOLL()
            196 -> kline_layout.selectMainChart(operation)
            197 -> kline_layout.selectFirstIndexChart(operation)
            198 -> kline_layout.selectThirdIndexChart(operation)
            199 -> kline_layout.selectSecondIndexChart(operation)
        }
        kline_layout.kLineHandler?.onCancelHighlight()
        kline_layout.kLineView.notifyDataSetChanged()

        val klineData = kline_layout.render.entrySet.entryList
        if (klineData.size > 1) {
            showEntryHighlight(klineData[klineData.size - 1], kline_layout)
        }
    }

    fun setCallback(callback: KlineCallback) {
        this.callback = callback
    }

    // For time-line data the x label comes from t, and otherwise from ot. A page above 1 means
    // older candles that are put in front of the current set. Page 1 or lower replaces the set.
    fun setKlineData(result: List<KLineEntity>, page: Int, isTimeLine: Boolean, xType: Int) {
        val set = EntrySet()
        if (result.isNotEmpty()) {
            result.forEach {
                val curKTime = if (isTimeLine) it.t else it.ot
                val curXTime = curKTime.toString()
                // Skips a candle whose time label equals the previous entry's, whether that entry
                // came from this batch or an earlier one.
                if (lastEntry?.xLabel?.equals(curXTime) == true) return@forEach
                lastEntry = Entry(it.o.toDouble(), it.h.toDouble(),
                    it.l.toDouble(), it.c.toDouble(),
                    it.v.toDouble(), curXTime, xType)
                set.addEntry(lastEntry)
                // For page 1 or lower, called once for every entry added, in input order, so the
                // last call carries the newest time in this batch.
                if (page <= 1) callback?.onTimeChanged(curKTime * 1L, false)
            }
            if (page > 1) {
                kline_layout.kLineView?.render?.entrySet?.insertFirst(set.entryList)
                // Indicators are recomputed over the whole set, because prepended entries change
                // the moving windows of the entries after them.
                kline_layout.kLineView?.render?.entrySet?.computeStockIndex()
                kline_layout.kLineView?.notifyDataSetChanged()
                // Reports success only if at least one entry was added, and false if every item
                // was a duplicate.
                kline_layout.kLineView?.refreshComplete(set.entryList.size > 0)
                kline_left_loading?.gone()
            } else {
                // The set is attached first and its indicators computed second, both before the
                // redraw, so the drawn entries already carry their indicator values.
                kline_layout.kLineView?.setEntrySet(set)
                set.computeStockIndex()
                kline_layout.kLineView?.notifyDataSetChanged()
                // Resets the scroll offset to 0 after a full replacement.
                kline_layout.kLineView?.setScrollOffset(0f)
            }

            highlightLastEntry(kline_layout)
        } else {
            // An empty result still redraws. For a later page it also ends the pending left
            // refresh with false and hides the small loader.
            kline_layout.kLineView?.notifyDataSetChanged()
            if (page > 1) {
                kline_layout.kLineView?.refreshComplete(false)
                kline_left_loading?.gone()
            }
        }
    }

    // Shows the full-view loader again; it is hidden only when addLoadingIdleHandler later runs
    // its idle handler.
    fun resetKlineView() {
        kline_view_loading?.visible()
        kline_layout.kLineHandler?.onCancelHighlight()
        kline_layout.kLineView.notifyDataSetChanged()
        val klineData = kline_layout.render.entrySet.entryList
        if (klineData.size > 1) {
            showEntryHighlight(klineData[klineData.size - 1], kline_layout)
        }
    }

    // In time-line mode, each cached indicator and volume layer is removed. If one was never
    // created, the render's built-in MA or volume drawings are removed instead, and the time-line
    // layer is added. In candle mode nothing changes unless needUpdate is true; in that case both
    // cached layers are added and any time-line layer is removed.
    fun updateRenderLayers(isTimeLine: Boolean, needUpdate: Boolean) {
        val render = kline_layout.kLineView.render as KLineRender
        if (isTimeLine) {
            if (indicatorLayer != null) {
                render.removeDrawing(indicatorLayer)
            } else {
                render.removeMADrawings()
            }
            if (volumeLayer != null) {
                render.removeDrawing(volumeLayer)
            } else {
                render.removeVolumeDrawings()
            }
            if (timeLineLayer == null) {
                timeLineLayer = com.wordplat.ikvstockchart.drawing.TimeLineDrawing()
            }
            render.addDrawing(timeLineLayer)
        } else if (needUpdate) {
            if (indicatorLayer == null) {
                indicatorLayer = com.wordplat.ikvstockchart.drawing.MADrawing()
            }
            render.addDrawing(indicatorLayer)
            if (volumeLayer == null) {
                volumeLayer = com.wordplat.ikvstockchart.drawing.KLineVolumeDrawing()
            }
            render.addDrawing(volumeLayer)

            timeLineLayer?.let {
                render?.removeDrawing(it)
            }
        }
    }

    fun applyResultBean(resultBean: WSKlineData, curKTime: Long, isTimeLine: Boolean, xType: Int) {
        if (kline_layout == null) {
            throw NullPointerException()
        }
    }

    // onLoadingChanged gets true when a left-edge refresh starts. onTimeChanged gets each entry's
    // time from batches for page 1 or lower, with needLoop set to false.
    interface KlineCallback {

        fun onLoadingChanged(isLoading: Boolean)

        fun onTimeChanged(newTime: Long, needLoop: Boolean)

    }

}
