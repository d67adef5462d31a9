/*
 * Holds one depth push message for one symbol: sell and buy lists of price levels, plus precision
 * and a subscribe string. The setters fill it and the getters read it back.
 */
package com.albera.bitmarket.net.ws.response;

import java.util.List;

/**
 *
 * 深度推送回执
 */
public class WsDepthResponse {

    /**
     * Carries both sides of the book; either list stays null unless it is set.
     */
    private DataBean data;
    private int precision;
    private String subscribe;
    private int symbol;

    public DataBean getData() {
        return data;
    }

    public int getPrecision() {
        return precision;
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

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    public static class DataBean {
        private List<DepthBean> sells;
        private List<DepthBean> buys;

        public List<DepthBean> getSells() {
            return sells;
        }

        public List<DepthBean> getBuys() {
            return buys;
        }

        public void setSells(List<DepthBean> sells) {
            this.sells = sells;
        }

        public void setBuys(List<DepthBean> buys) {
            this.buys = buys;
        }

    }

    public static class DepthBean {

        /**
         * Each level keeps its numbers as strings as received, so no parsing or rounding happens
         * here.
         */
        private String amount;
        private String count;
        private String price;
        private String total;

        public String getAmount() {
            return amount;
        }

        public String getCount() {
            return count;
        }

        public String getPrice() {
            return price;
        }

        public String getTotal() {
            return total;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        /**
         * Unlike the four string fields, no setter fills this public field; it is 0.0 until other
         * code assigns it.
         */
        public double amountDepth;
    }
}
