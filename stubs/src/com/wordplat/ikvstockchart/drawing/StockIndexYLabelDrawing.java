// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: the area's top and bottom values.
package com.wordplat.ikvstockchart.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.wordplat.ikvstockchart.entry.SizeColor;
import com.wordplat.ikvstockchart.render.KLineRender;

import java.util.Locale;

public class StockIndexYLabelDrawing implements IDrawing {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas, RectF area, double min, double max, KLineRender render) {
        SizeColor sc = render.getSizeColor();
        paint.setColor(sc.getGridColor());
        paint.setTextSize(sc.getAxisTextSize());
        paint.setTypeface(sc.yLabelTypeface != null ? sc.yLabelTypeface : sc.getTypeface());
        canvas.drawText(String.format(Locale.US, "%.2f", max), area.left + 4, area.top + paint.getTextSize(), paint);
        canvas.drawText(String.format(Locale.US, "%.2f", min), area.left + 4, area.bottom - 4, paint);
    }
}
