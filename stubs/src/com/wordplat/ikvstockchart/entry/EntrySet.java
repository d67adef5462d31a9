// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: the candles in time order and
// the indexes computed over them (MA/EMA 5,10,20; BOLL 20,2; MACD 12,26,9; KDJ 9,3,3; RSI 14). A value that has
// too few candles before it is NaN.
package com.wordplat.ikvstockchart.entry;

import java.util.ArrayList;
import java.util.List;

public class EntrySet {
    private final List<Entry> entryList = new ArrayList<>();

    public void addEntry(Entry entry) {
        entryList.add(entry);
    }

    /** Puts older candles before the ones held. */
    public void insertFirst(List<Entry> entries) {
        entryList.addAll(0, entries);
    }

    public List<Entry> getEntryList() {
        return entryList;
    }

    public void computeStockIndex() {
        double ema5 = 0, ema10 = 0, ema20 = 0, ema12 = 0, ema26 = 0, dea = 0, k = 50, d = 50, gain = 0, loss = 0;
        for (int i = 0; i < entryList.size(); i++) {
            Entry e = entryList.get(i);
            double c = e.getClose();
            e.ma5 = average(i, 5);
            e.ma10 = average(i, 10);
            e.ma20 = average(i, 20);
            e.ema5 = ema5 = i == 0 ? c : ema(ema5, c, 5);
            e.ema10 = ema10 = i == 0 ? c : ema(ema10, c, 10);
            e.ema20 = ema20 = i == 0 ? c : ema(ema20, c, 20);
            e.bollMb = e.ma20;
            double sd = deviation(i, 20, e.ma20);
            e.bollUp = e.bollMb + 2 * sd;
            e.bollDn = e.bollMb - 2 * sd;
            ema12 = i == 0 ? c : ema(ema12, c, 12);
            ema26 = i == 0 ? c : ema(ema26, c, 26);
            e.dif = ema12 - ema26;
            e.dea = dea = i == 0 ? e.dif : ema(dea, e.dif, 9);
            e.macd = 2 * (e.dif - e.dea);
            double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
            for (int n = Math.max(0, i - 8); n <= i; n++) {
                low = Math.min(low, entryList.get(n).getLow());
                high = Math.max(high, entryList.get(n).getHigh());
            }
            double rsv = high > low ? (c - low) / (high - low) * 100 : 50;
            e.k = k = (2 * k + rsv) / 3;
            e.d = d = (2 * d + k) / 3;
            e.j = 3 * k - 2 * d;
            if (i > 0) {
                double change = c - entryList.get(i - 1).getClose();
                gain = (gain * 13 + Math.max(change, 0)) / 14;
                loss = (loss * 13 + Math.max(-change, 0)) / 14;
            }
            e.rsi = i < 14 ? Double.NaN : gain + loss == 0 ? 50 : 100 * gain / (gain + loss);
        }
    }

    private static double ema(double previous, double value, int n) {
        return previous + 2.0 / (n + 1) * (value - previous);
    }

    private double average(int end, int n) {
        if (end < n - 1) return Double.NaN;
        double sum = 0;
        for (int i = end - n + 1; i <= end; i++) sum += entryList.get(i).getClose();
        return sum / n;
    }

    private double deviation(int end, int n, double mean) {
        if (end < n - 1) return Double.NaN;
        double sum = 0;
        for (int i = end - n + 1; i <= end; i++) sum += Math.pow(entryList.get(i).getClose() - mean, 2);
        return Math.sqrt(sum / n);
    }
}
