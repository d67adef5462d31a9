// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: one layer drawn in a chart area.
package com.wordplat.ikvstockchart.drawing;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.render.KLineRender;

public interface IDrawing {
    /** Widens minMax (min at 0, max at 1) to take in the values this layer shows for the entry. */
    default void measure(Entry entry, KLineRender render, double[] minMax) {
    }

    /** Draws the visible entries in area, where min and max are the area's bottom and top values. */
    void draw(Canvas canvas, RectF area, double min, double max, KLineRender render);
}
