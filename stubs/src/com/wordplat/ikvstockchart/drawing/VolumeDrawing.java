// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: a volume bar per entry, in the
// rise or fall colour of its candle.
package com.wordplat.ikvstockchart.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.render.KLineRender;

public class VolumeDrawing implements IDrawing {
    private final Paint paint = new Paint();

    @Override
    public void measure(Entry e, KLineRender render, double[] minMax) {
        KLineRender.widen(minMax, 0);
        KLineRender.widen(minMax, e.getVolume());
    }

    @Override
    public void draw(Canvas canvas, RectF area, double min, double max, KLineRender render) {
        float half = render.getSizeColor().getCandleWidth() * 0.35f;
        for (int i = render.getStart(); i < render.getEnd(); i++) {
            Entry e = render.getEntrySet().getEntryList().get(i);
            paint.setColor(e.getClose() >= e.getOpen() ? render.getSizeColor().getIncreasingColor() : render.getSizeColor().getDecreasingColor());
            float x = render.xOf(i, area);
            canvas.drawRect(x - half, KLineRender.yOf(e.getVolume(), area, min, max), x + half, area.bottom, paint);
        }
    }
}
