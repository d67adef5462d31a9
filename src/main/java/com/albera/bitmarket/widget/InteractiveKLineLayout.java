package com.albera.bitmarket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alsavo.bitmarket.R;
import com.wordplat.ikvstockchart.InteractiveKLineView;
import com.wordplat.ikvstockchart.KLineHandler;
import com.wordplat.ikvstockchart.c.c_2;
import com.wordplat.ikvstockchart.d.e_2;
import com.wordplat.ikvstockchart.d.k;
import com.wordplat.ikvstockchart.d.m;
import com.wordplat.ikvstockchart.d.n;
import com.wordplat.ikvstockchart.e.a;
import com.wordplat.ikvstockchart.e.d_2;
import com.wordplat.ikvstockchart.e.g_2;
import com.wordplat.ikvstockchart.e.h;

/**
 * Holds one InteractiveKLineView built in code. The select*Chart methods choose which charts get
 * r(true).
 */
public class InteractiveKLineLayout extends FrameLayout {

    private InteractiveKLineView klineView;
    private KLineHandler klineHandler;

    h mainChart;
    private com.wordplat.ikvstockchart.e.i firstIndexChart;
    private com.wordplat.ikvstockchart.e.j secondIndexChart;
    private g_2 thirdIndexChart;
    private d_2 fourthIndexChart;

    private com.wordplat.ikvstockchart.g.b_2 render;
    private Context context;
    private int markerViewHeight;
    private int indexViewHeight;
    private int indexTabHeight;

    public InteractiveKLineLayout(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so both constructors read the heights before initChart.
        this(context, attrs, 0);
    }

    public InteractiveKLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Must run before initChart, whose chart and marker constructors take these heights.
        markerViewHeight = context.getResources().getDimensionPixelOffset(R.dimen.stock_marker_view_height);
        indexViewHeight = context.getResources().getDimensionPixelOffset(R.dimen.stock_index_view_height);
        indexTabHeight = context.getResources().getDimensionPixelOffset(R.dimen.stock_index_tab_height);
        initChart(context, attrs, defStyleAttr);
    }

    private void initChart(Context context, AttributeSet attrs, int defStyleAttr) {
        klineView = new InteractiveKLineView(context);
        render = (com.wordplat.ikvstockchart.g.b_2) klineView.getRender();
        render.m().O1(c_2.c(context, render.m().p0()));
        render.m().q1(c_2.a(context, 9.0F));

        // Each callback is forwarded only when klineHandler is set, so setKLineHandler may be
        // called at any time, including with null. Only a() also calls klineView.m(), even with no
        // handler.
        klineView.setKLineHandler(new KLineHandler() {
            @Override
            public void a(MotionEvent e, float motionOfX, float motionOfY) {
                if (klineHandler != null) {
                    klineHandler.a(e, motionOfX, motionOfY);
                }
                klineView.m();
            }

            @Override
            public void b() {
                if (klineHandler != null) {
                    klineHandler.b();
                }
            }

            @Override
            public void c() {
                if (klineHandler != null) {
                    klineHandler.c();
                }
            }

            @Override
            public void d(a entry, int position, float motionOfX, float motionOfY) {
                if (klineHandler != null) {
                    klineHandler.d(entry, position, motionOfX, motionOfY);
                }
            }

            @Override
            public void e(MotionEvent e, float motionOfX, float motionOfY) {
                if (klineHandler != null) {
                    klineHandler.e(e, motionOfX, motionOfY);
                }
            }

            @Override
            public void f() {
                if (klineHandler != null) {
                    klineHandler.f();
                }
            }
        });

        // mainChart takes indexViewHeight, the same height as the index charts.
        mainChart = new h(indexViewHeight);
        mainChart.a(new com.wordplat.ikvstockchart.d.i());
        e_2 renders = new com.wordplat.ikvstockchart.d.j();
        renders.e(new com.wordplat.ikvstockchart.f.d_2(markerViewHeight));
        renders.e(new com.wordplat.ikvstockchart.f.c_2(markerViewHeight));
        mainChart.a(renders);
        // Charts are handed to render.Q in this order: main, first, second, third, fourth.
        render.Q(mainChart);

        e_2 volrenders = new e_2();
        volrenders.e(new com.wordplat.ikvstockchart.f.d_2(markerViewHeight));
        volrenders.e(new com.wordplat.ikvstockchart.f.c_2(markerViewHeight));

        firstIndexChart = new com.wordplat.ikvstockchart.e.i(indexViewHeight);
        firstIndexChart.a(new k());
        firstIndexChart.a(new n());
        firstIndexChart.a(volrenders);
        firstIndexChart.v(indexTabHeight);
        render.Q(firstIndexChart);

        e_2 macdrenders = new e_2();
        macdrenders.e(new com.wordplat.ikvstockchart.f.d_2(markerViewHeight));
        macdrenders.e(new com.wordplat.ikvstockchart.f.c_2(markerViewHeight));
        secondIndexChart = new com.wordplat.ikvstockchart.e.j(indexViewHeight);
        secondIndexChart.a(new m());
        secondIndexChart.a(new n());
        secondIndexChart.a(macdrenders);
        secondIndexChart.v(indexTabHeight);
        render.Q(secondIndexChart);

        e_2 rsirenders = new e_2();
        rsirenders.e(new com.wordplat.ikvstockchart.f.d_2(markerViewHeight));
        rsirenders.e(new com.wordplat.ikvstockchart.f.c_2(markerViewHeight));
        thirdIndexChart = new g_2(indexViewHeight);
        thirdIndexChart.a(new com.wordplat.ikvstockchart.d.g_2());
        thirdIndexChart.a(new n());
        thirdIndexChart.a(rsirenders);
        thirdIndexChart.v(indexTabHeight);
        render.Q(thirdIndexChart);

        // Unlike the other groups, this one gets only the d_2 object.
        e_2 bollrenders = new e_2();
        bollrenders.e(new com.wordplat.ikvstockchart.f.d_2(markerViewHeight));
        fourthIndexChart = new d_2(indexViewHeight);
        fourthIndexChart.a(new com.wordplat.ikvstockchart.d.a());
        fourthIndexChart.a(new n());
        fourthIndexChart.a(bollrenders);
        fourthIndexChart.v(indexTabHeight);
        render.Q(fourthIndexChart);

        render.P(new com.wordplat.ikvstockchart.f.d_2(markerViewHeight));
        render.P(new com.wordplat.ikvstockchart.f.b_2(markerViewHeight, getContext()));

        addView(klineView);
    }

    // 209 shows the chart, 210 hides it, any other value shows it and hides the other charts
    public void selectThirdIndexChart(int selectTab) {
        // fourthIndexChart is never changed by any select method. It keeps the false set in
        // onFinishInflate.
        if (selectTab == 209) {
            thirdIndexChart.r(true);
        } else if (selectTab == 210) {
            thirdIndexChart.r(false);
        } else {
            firstIndexChart.r(false);
            secondIndexChart.r(false);
            thirdIndexChart.r(true);
            mainChart.r(false);
        }
    }

    /**
     * 209 and 210 touch only firstIndexChart. Any other value sets it true and the other three
     * false.
     */
    public void selectFirstIndexChart(int selectTab) {
        if (selectTab == 209) {
            firstIndexChart.r(true);
        } else if (selectTab == 210) {
            firstIndexChart.r(false);
        } else {
            firstIndexChart.r(true);
            secondIndexChart.r(false);
            thirdIndexChart.r(false);
            mainChart.r(false);
        }
    }

    /**
     * 209 and 210 touch only secondIndexChart. Any other value sets it true and the other three
     * false.
     */
    public void selectSecondIndexChart(int selectTab) {
        if (selectTab == 209) {
            secondIndexChart.r(true);
        } else if (selectTab == 210) {
            secondIndexChart.r(false);
        } else {
            firstIndexChart.r(false);
            secondIndexChart.r(true);
            thirdIndexChart.r(false);
            mainChart.r(false);
        }
    }

    /**
     * 209 and 210 touch only mainChart. Any other value sets it true and the three index charts
     * false.
     */
    public void selectMainChart(int selectTab) {
        if (selectTab == 209) {
            mainChart.r(true);
        } else if (selectTab == 210) {
            mainChart.r(false);
        } else {
            firstIndexChart.r(false);
            secondIndexChart.r(false);
            thirdIndexChart.r(false);
            mainChart.r(true);
        }
    }

    /**
     * Returns the handler set by the caller, not the forwarding wrapper installed on klineView.
     */
    public KLineHandler getKLineHandler() {
        return klineHandler;
    }

    public InteractiveKLineView getKLineView() {
        return klineView;
    }

    public com.wordplat.ikvstockchart.g.b_2 getRender() {
        return render;
    }

    @Override
    protected void onFinishInflate() {
        // Runs only when inflated from XML. Instances built in code skip this initial selection.
        super.onFinishInflate();
        fourthIndexChart.r(false);
        // 211 is neither 209 nor 210, so mainChart is set true and the three index charts false.
        selectMainChart(211);
    }

    public void setKLineHandler(KLineHandler klineHandler) {
        this.klineHandler = klineHandler;
    }
}
