// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: the K, D and J lines.
package com.wordplat.ikvstockchart.drawing;

import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.render.KLineRender;

public class KDJDrawing extends LineDrawing {
    @Override
    protected double[] values(Entry e, KLineRender render) {
        return new double[]{e.getK(), e.getD(), e.getJ()};
    }
}
