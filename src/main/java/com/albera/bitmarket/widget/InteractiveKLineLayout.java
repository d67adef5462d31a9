/*
 * A FrameLayout hosting a k-line chart whose render stacks five stock indexes: volume, MACD, KDJ,
 * RSI and BOLL, each with its own drawings and highlight marker group. Taps and refresh gestures
 * reach a wrapper handler on the chart view, which relays them to whatever KLineHandler the caller
 * sets later. The select methods switch the first four indexes on or off in groups, and none of
 * them touches the BOLL index. onFinishInflate disables BOLL once and leaves volume as the only
 * index shown.
 */
package com.albera.bitmarket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alsavo.bitmarket.R;
import com.wordplat.ikvstockchart.InteractiveKLineView;
import com.wordplat.ikvstockchart.KLineHandler;
import com.wordplat.ikvstockchart.compat.SizeUtils;
import com.wordplat.ikvstockchart.drawing.HighlightDrawing;
import com.wordplat.ikvstockchart.drawing.MACDDrawing;
import com.wordplat.ikvstockchart.drawing.KDJDrawing;
import com.wordplat.ikvstockchart.drawing.StockIndexYLabelDrawing;
import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.index.BOLLIndex;
import com.wordplat.ikvstockchart.index.RSIIndex;
import com.wordplat.ikvstockchart.index.VolumeIndex;

/**
 * Holds one InteractiveKLineView built in code. The select*Chart methods choose which charts get
 * setEnable(true).
 */
public class InteractiveKLineLayout extends FrameLayout {

    /**
     * The library view that draws and handles touch; it is the only child added to this layout.
     */
    private InteractiveKLineView klineView;
    /**
     * The caller's handler, kept apart from the wrapper installed on klineView; getKLineHandler
     * returns this one, which may be null.
     */
    private KLineHandler klineHandler;

    VolumeIndex mainChart;
    private com.wordplat.ikvstockchart.index.MACDIndex firstIndexChart;
    private com.wordplat.ikvstockchart.index.KDJIndex secondIndexChart;
    private RSIIndex thirdIndexChart;
    private BOLLIndex fourthIndexChart;

    private com.wordplat.ikvstockchart.render.KLineRender render;
    private Context context;
    private int markerViewHeight;
    private int indexViewHeight;
    private int indexTabHeight;

    public InteractiveKLineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InteractiveKLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The three heights are read before initChart because it builds every index and marker
        // from them.
        markerViewHeight = context.getResources().getDimensionPixelOffset(R.dimen.stock_marker_view_height);
        indexViewHeight = context.getResources().getDimensionPixelOffset(R.dimen.stock_index_view_height);
        indexTabHeight = context.getResources().getDimensionPixelOffset(R.dimen.stock_index_tab_height);
        initChart(context, attrs, defStyleAttr);
    }

    private void initChart(Context context, AttributeSet attrs, int defStyleAttr) {
        klineView = new InteractiveKLineView(context);
        render = (com.wordplat.ikvstockchart.render.KLineRender) klineView.getRender();
        // The render's current axis text size is passed through SizeUtils.sp2px and written back;
        // the candle width is set the same way from 9 dp.
        render.getSizeColor().setAxisTextSize(SizeUtils.sp2px(context, render.getSizeColor().getAxisTextSize()));
        render.getSizeColor().setCandleWidth(SizeUtils.dp2px(context, 9.0F));

        // Each callback is forwarded only when klineHandler is set, so setKLineHandler may be
        // called at any time, including with null. Only onSingleTap also calls
        // klineView.cancelHighlight(), even with no handler.
        klineView.setKLineHandler(new KLineHandler() {
            @Override
            public void onSingleTap(MotionEvent e, float motionOfX, float motionOfY) {
                if (klineHandler != null) {
                    klineHandler.onSingleTap(e, motionOfX, motionOfY);
                }
                // This runs after the relay, so a tap clears any highlight once the caller has
                // seen it.
                klineView.cancelHighlight();
            }

            @Override
            public void onCancelHighlight() {
                if (klineHandler != null) {
                    klineHandler.onCancelHighlight();
                }
            }

            @Override
            public void onRightRefresh() {
                if (klineHandler != null) {
                    klineHandler.onRightRefresh();
                }
            }

            @Override
            public void onHighlight(Entry entry, int position, float motionOfX, float motionOfY) {
                if (klineHandler != null) {
                    klineHandler.onHighlight(entry, position, motionOfX, motionOfY);
                }
            }

            @Override
            public void onDoubleTap(MotionEvent e, float motionOfX, float motionOfY) {
                if (klineHandler != null) {
                    klineHandler.onDoubleTap(e, motionOfX, motionOfY);
                }
            }

            @Override
            public void onLeftRefresh() {
                if (klineHandler != null) {
                    klineHandler.onLeftRefresh();
                }
            }
        });

        // The main index pairs VolumeDrawing with a VolumeHighlightDrawing that holds both axis
        // markers. Unlike the four secondary indexes, it gets no indexTabHeight top padding.
        mainChart = new VolumeIndex(indexViewHeight);
        mainChart.addDrawing(new com.wordplat.ikvstockchart.drawing.VolumeDrawing());
        HighlightDrawing renders = new com.wordplat.ikvstockchart.drawing.VolumeHighlightDrawing();
        renders.addMarkerView(new com.wordplat.ikvstockchart.marker.XAxisTextMarkerView(markerViewHeight));
        renders.addMarkerView(new com.wordplat.ikvstockchart.marker.YAxisTextMarkerView(markerViewHeight));
        mainChart.addDrawing(renders);
        // Charts are handed to render.addStockIndex in this order: main, first, second, third, fourth.
        render.addStockIndex(mainChart);

        // Each index gets its own HighlightDrawing instance; volrenders goes to the MACD index and
        // macdrenders to the KDJ index.
        HighlightDrawing volrenders = new HighlightDrawing();
        volrenders.addMarkerView(new com.wordplat.ikvstockchart.marker.XAxisTextMarkerView(markerViewHeight));
        volrenders.addMarkerView(new com.wordplat.ikvstockchart.marker.YAxisTextMarkerView(markerViewHeight));

        firstIndexChart = new com.wordplat.ikvstockchart.index.MACDIndex(indexViewHeight);
        firstIndexChart.addDrawing(new MACDDrawing());
        firstIndexChart.addDrawing(new StockIndexYLabelDrawing());
        firstIndexChart.addDrawing(volrenders);
        firstIndexChart.setPaddingTop(indexTabHeight);
        render.addStockIndex(firstIndexChart);

        HighlightDrawing macdrenders = new HighlightDrawing();
        macdrenders.addMarkerView(new com.wordplat.ikvstockchart.marker.XAxisTextMarkerView(markerViewHeight));
        macdrenders.addMarkerView(new com.wordplat.ikvstockchart.marker.YAxisTextMarkerView(markerViewHeight));
        secondIndexChart = new com.wordplat.ikvstockchart.index.KDJIndex(indexViewHeight);
        secondIndexChart.addDrawing(new KDJDrawing());
        secondIndexChart.addDrawing(new StockIndexYLabelDrawing());
        secondIndexChart.addDrawing(macdrenders);
        secondIndexChart.setPaddingTop(indexTabHeight);
        render.addStockIndex(secondIndexChart);

        HighlightDrawing rsirenders = new HighlightDrawing();
        rsirenders.addMarkerView(new com.wordplat.ikvstockchart.marker.XAxisTextMarkerView(markerViewHeight));
        rsirenders.addMarkerView(new com.wordplat.ikvstockchart.marker.YAxisTextMarkerView(markerViewHeight));
        thirdIndexChart = new RSIIndex(indexViewHeight);
        thirdIndexChart.addDrawing(new com.wordplat.ikvstockchart.drawing.RSIDrawing());
        thirdIndexChart.addDrawing(new StockIndexYLabelDrawing());
        thirdIndexChart.addDrawing(rsirenders);
        thirdIndexChart.setPaddingTop(indexTabHeight);
        render.addStockIndex(thirdIndexChart);

        // Unlike the other groups, this one gets only the x-axis marker.
        HighlightDrawing bollrenders = new HighlightDrawing();
        bollrenders.addMarkerView(new com.wordplat.ikvstockchart.marker.XAxisTextMarkerView(markerViewHeight));
        fourthIndexChart = new BOLLIndex(indexViewHeight);
        fourthIndexChart.addDrawing(new com.wordplat.ikvstockchart.drawing.BOLLDrawing());
        fourthIndexChart.addDrawing(new StockIndexYLabelDrawing());
        fourthIndexChart.addDrawing(bollrenders);
        fourthIndexChart.setPaddingTop(indexTabHeight);
        render.addStockIndex(fourthIndexChart);

        // These two markers belong to the render itself rather than to any single index: one for
        // the x axis and one showing entry info.
        render.addMarkerView(new com.wordplat.ikvstockchart.marker.XAxisTextMarkerView(markerViewHeight));
        render.addMarkerView(new com.wordplat.ikvstockchart.marker.EntryInfoMarkerView(markerViewHeight, getContext()));

        // addView without params gives the FrameLayout default of match_parent in both directions,
        // so the chart fills this layout.
        addView(klineView);
    }

    // 209 shows the chart, 210 hides it, any other value shows it and hides the other charts
    public void selectThirdIndexChart(int selectTab) {
        if (selectTab == 209) {
            thirdIndexChart.setEnable(true);
        } else if (selectTab == 210) {
            thirdIndexChart.setEnable(false);
        } else {
            firstIndexChart.setEnable(false);
            secondIndexChart.setEnable(false);
            thirdIndexChart.setEnable(true);
            mainChart.setEnable(false);
        }
    }

    /**
     * Same rule as selectThirdIndexChart: 209 enables only this index, 210 disables only it, and
     * any other value leaves it the only one enabled among main, first, second and third.
     * selectFirstIndexChart(0) leaves MACD as the only one of those four shown, and the fourth
     * index keeps its state.
     */
    public void selectFirstIndexChart(int selectTab) {
        if (selectTab == 209) {
            firstIndexChart.setEnable(true);
        } else if (selectTab == 210) {
            firstIndexChart.setEnable(false);
        } else {
            firstIndexChart.setEnable(true);
            secondIndexChart.setEnable(false);
            thirdIndexChart.setEnable(false);
            mainChart.setEnable(false);
        }
    }

    /**
     * Same rule for the KDJ index: selectSecondIndexChart(5) enables it and disables main, first
     * and third.
     */
    public void selectSecondIndexChart(int selectTab) {
        if (selectTab == 209) {
            secondIndexChart.setEnable(true);
        } else if (selectTab == 210) {
            secondIndexChart.setEnable(false);
        } else {
            firstIndexChart.setEnable(false);
            secondIndexChart.setEnable(true);
            thirdIndexChart.setEnable(false);
            mainChart.setEnable(false);
        }
    }

    /**
     * Same rule for the volume index; onFinishInflate passes 211 to reach the exclusive branch.
     */
    public void selectMainChart(int selectTab) {
        if (selectTab == 209) {
            mainChart.setEnable(true);
        } else if (selectTab == 210) {
            mainChart.setEnable(false);
        } else {
            firstIndexChart.setEnable(false);
            secondIndexChart.setEnable(false);
            thirdIndexChart.setEnable(false);
            mainChart.setEnable(true);
        }
    }

    public KLineHandler getKLineHandler() {
        return klineHandler;
    }

    public InteractiveKLineView getKLineView() {
        return klineView;
    }

    public com.wordplat.ikvstockchart.render.KLineRender getRender() {
        return render;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        fourthIndexChart.setEnable(false);
        selectMainChart(211);
    }

    public void setKLineHandler(KLineHandler klineHandler) {
        this.klineHandler = klineHandler;
    }
}
