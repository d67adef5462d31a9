// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: BOLL upper, middle, lower lines.
package com.wordplat.ikvstockchart.drawing;

import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.render.KLineRender;

public class BOLLDrawing extends LineDrawing {
    @Override
    protected double[] values(Entry e, KLineRender render) {
        return new double[]{e.getBollUp(), e.getBollMb(), e.getBollDn()};
    }
}
