// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: the Volume strip (a StockIndex).
package com.wordplat.ikvstockchart.index;

public class VolumeIndex extends StockIndex {
    public VolumeIndex(int height) {
        super(height);
    }
}
