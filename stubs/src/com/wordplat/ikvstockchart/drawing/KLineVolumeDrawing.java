// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: volume bars across the bottom
// fifth of the main chart, on their own scale.
package com.wordplat.ikvstockchart.drawing;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.wordplat.ikvstockchart.render.KLineRender;

public class KLineVolumeDrawing extends VolumeDrawing {
    @Override
    public void measure(com.wordplat.ikvstockchart.entry.Entry e, KLineRender render, double[] minMax) {
    }

    @Override
    public void draw(Canvas canvas, RectF area, double min, double max, KLineRender render) {
        double top = 0;
        for (int i = render.getStart(); i < render.getEnd(); i++) {
            top = Math.max(top, render.getEntrySet().getEntryList().get(i).getVolume());
        }
        RectF strip = new RectF(area.left, area.bottom - area.height() / 5, area.right, area.bottom);
        super.draw(canvas, strip, 0, top, render);
    }
}
