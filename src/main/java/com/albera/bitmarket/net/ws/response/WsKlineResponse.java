/*
 * Plain mutable holder for one socket message: a subscribe string, a step string, an int symbol
 * and a nested data object. The nested object keeps eight values of its own: five as strings, two
 * as longs and one as an int. Both classes only store and return what is set, with no checks or
 * conversion, so any parsing of the string values is left to callers.
 */
package com.albera.bitmarket.net.ws.response;

public class WsKlineResponse {

    private DataBean data;
    private String step;
    private String subscribe;
    /**
     * Primitive int, so it reads 0 when never set, not null.
     */
    private int symbol;

    public DataBean getData() {
        return data;
    }

    public String getStep() {
        return step;
    }

    public String getSubscribe() {
        return subscribe;
    }

    public int getSymbol() {
        return symbol;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    /**
     * Five of the eight values are strings, so callers must parse them before doing arithmetic.
     */
    public static class DataBean {
        private String c;
        /**
         * One of two long fields in this type; it reads 0 when unset.
         */
        private long ct;
        private String h;
        private String l;
        private String o;
        /**
         * The other long field; like ct it reads 0 when never set.
         */
        private long ot;
        private int t;
        private String v;

        public String getC() {
            return c;
        }

        public long getCt() {
            return ct;
        }

        public String getH() {
            return h;
        }

        public String getL() {
            return l;
        }

        public String getO() {
            return o;
        }

        public long getOt() {
            return ot;
        }

        public int getT() {
            return t;
        }

        public String getV() {
            return v;
        }

        public void setC(String c) {
            this.c = c;
        }

        public void setCt(long ct) {
            this.ct = ct;
        }

        public void setH(String h) {
            this.h = h;
        }

        public void setL(String l) {
            this.l = l;
        }

        public void setO(String o) {
            this.o = o;
        }

        public void setOt(long ot) {
            this.ot = ot;
        }

        public void setT(int t) {
            this.t = t;
        }

        public void setV(String v) {
            this.v = v;
        }
    }
}
