// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: the KDJ strip (a StockIndex).
package com.wordplat.ikvstockchart.index;

public class KDJIndex extends StockIndex {
    public KDJIndex(int height) {
        super(height);
    }
}
