// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: lines through one or more
// values of each visible entry, in the MA colours; NaN values leave a gap.
package com.wordplat.ikvstockchart.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.entry.SizeColor;
import com.wordplat.ikvstockchart.render.KLineRender;

public abstract class LineDrawing implements IDrawing {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected abstract double[] values(Entry entry, KLineRender render);

    @Override
    public void measure(Entry entry, KLineRender render, double[] minMax) {
        for (double v : values(entry, render)) KLineRender.widen(minMax, v);
    }

    @Override
    public void draw(Canvas canvas, RectF area, double min, double max, KLineRender render) {
        SizeColor sc = render.getSizeColor();
        int[] colors = {sc.getMa5Color(), sc.getMa10Color(), sc.getMa20Color()};
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        for (int series = 0; ; series++) {
            Path path = new Path();
            boolean any = false, open = false;
            for (int i = render.getStart(); i < render.getEnd(); i++) {
                double[] values = values(render.getEntrySet().getEntryList().get(i), render);
                if (series >= values.length) return;
                any = true;
                if (Double.isNaN(values[series])) {
                    open = false;
                    continue;
                }
                float x = render.xOf(i, area), y = KLineRender.yOf(values[series], area, min, max);
                if (open) path.lineTo(x, y);
                else path.moveTo(x, y);
                open = true;
            }
            if (!any) return;
            paint.setColor(colors[series % colors.length]);
            canvas.drawPath(path, paint);
        }
    }
}
