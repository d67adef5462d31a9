// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: the main chart's index lines,
// MA, EMA or BOLL as the render shows.
package com.wordplat.ikvstockchart.drawing;

import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.render.KLineRender;

public class MADrawing extends LineDrawing {
    @Override
    protected double[] values(Entry e, KLineRender render) {
        switch (render.getMainIndex()) {
            case KLineRender.MAIN_INDEX_EMA:
                return new double[]{e.getEma5(), e.getEma10(), e.getEma20()};
            case KLineRender.MAIN_INDEX_BOLL:
                return new double[]{e.getBollUp(), e.getBollMb(), e.getBollDn()};
            default:
                return new double[]{e.getMa5(), e.getMa10(), e.getMa20()};
        }
    }
}
