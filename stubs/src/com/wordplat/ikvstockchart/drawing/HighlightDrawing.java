// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: a cross through the
// highlighted entry's close, and the marker views added to it.
package com.wordplat.ikvstockchart.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.marker.IMarkerView;
import com.wordplat.ikvstockchart.render.KLineRender;

import java.util.ArrayList;
import java.util.List;

public class HighlightDrawing implements IDrawing {
    private final Paint paint = new Paint();
    private final List<IMarkerView> markerViews = new ArrayList<>();

    public void addMarkerView(IMarkerView markerView) {
        markerViews.add(markerView);
    }

    @Override
    public void draw(Canvas canvas, RectF area, double min, double max, KLineRender render) {
        int index = render.getHighlightIndex();
        if (index < render.getStart() || index >= render.getEnd()) return;
        Entry e = render.getEntrySet().getEntryList().get(index);
        float x = render.xOf(index, area), y = KLineRender.yOf(e.getClose(), area, min, max);
        paint.setColor(render.getSizeColor().getGridColor());
        canvas.drawLine(x, area.top, x, area.bottom, paint);
        if (y >= area.top && y <= area.bottom) canvas.drawLine(area.left, y, area.right, y, paint);
        for (IMarkerView marker : markerViews) marker.draw(canvas, area, e, x, y, render.getSizeColor());
    }
}
