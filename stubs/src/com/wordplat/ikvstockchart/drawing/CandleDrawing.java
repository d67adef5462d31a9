// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: a candle per entry, its body
// from open to close and its wick from low to high, in the rise or fall colour.
package com.wordplat.ikvstockchart.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.render.KLineRender;

public class CandleDrawing implements IDrawing {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void measure(Entry e, KLineRender render, double[] minMax) {
        KLineRender.widen(minMax, e.getLow());
        KLineRender.widen(minMax, e.getHigh());
    }

    @Override
    public void draw(Canvas canvas, RectF area, double min, double max, KLineRender render) {
        float half = render.getSizeColor().getCandleWidth() * 0.35f;
        for (int i = render.getStart(); i < render.getEnd(); i++) {
            Entry e = render.getEntrySet().getEntryList().get(i);
            boolean rise = e.getClose() >= e.getOpen();
            paint.setColor(rise ? render.getSizeColor().getIncreasingColor() : render.getSizeColor().getDecreasingColor());
            float x = render.xOf(i, area);
            float top = KLineRender.yOf(Math.max(e.getOpen(), e.getClose()), area, min, max);
            float bottom = KLineRender.yOf(Math.min(e.getOpen(), e.getClose()), area, min, max);
            canvas.drawLine(x, KLineRender.yOf(e.getHigh(), area, min, max), x, KLineRender.yOf(e.getLow(), area, min, max), paint);
            canvas.drawRect(x - half, top, x + half, Math.max(bottom, top + 1), paint);
        }
    }
}
