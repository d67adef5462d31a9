// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: MACD bars about zero, in the
// rise and fall colours, under the DIF and DEA lines.
package com.wordplat.ikvstockchart.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.render.KLineRender;

public class MACDDrawing extends LineDrawing {
    @Override
    protected double[] values(Entry e, KLineRender render) {
        return new double[]{e.getDif(), e.getDea()};
    }

    @Override
    public void measure(Entry e, KLineRender render, double[] minMax) {
        super.measure(e, render, minMax);
        KLineRender.widen(minMax, e.getMacd());
        KLineRender.widen(minMax, 0);
    }

    @Override
    public void draw(Canvas canvas, RectF area, double min, double max, KLineRender render) {
        paint.setStyle(Paint.Style.FILL);
        float zero = KLineRender.yOf(0, area, min, max), half = render.getSizeColor().getCandleWidth() * 0.35f;
        for (int i = render.getStart(); i < render.getEnd(); i++) {
            double macd = render.getEntrySet().getEntryList().get(i).getMacd();
            float x = render.xOf(i, area), y = KLineRender.yOf(macd, area, min, max);
            paint.setColor(macd >= 0 ? render.getSizeColor().getIncreasingColor() : render.getSizeColor().getDecreasingColor());
            canvas.drawRect(x - half, Math.min(y, zero), x + half, Math.max(y, zero), paint);
        }
        super.draw(canvas, area, min, max, render);
    }
}
