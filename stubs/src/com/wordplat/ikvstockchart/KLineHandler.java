// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: what the chart view reports.
package com.wordplat.ikvstockchart;

import android.view.MotionEvent;

import com.wordplat.ikvstockchart.entry.Entry;

public interface KLineHandler {
    void onSingleTap(MotionEvent e, float x, float y);

    void onCancelHighlight();

    void onRightRefresh();

    void onHighlight(Entry entry, int entryIndex, float x, float y);

    void onDoubleTap(MotionEvent e, float x, float y);

    void onLeftRefresh();
}
