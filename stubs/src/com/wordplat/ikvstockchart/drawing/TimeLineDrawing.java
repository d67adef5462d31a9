// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: a line through the closes.
package com.wordplat.ikvstockchart.drawing;

import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.render.KLineRender;

public class TimeLineDrawing extends LineDrawing {
    @Override
    protected double[] values(Entry e, KLineRender render) {
        return new double[]{e.getClose()};
    }
}
