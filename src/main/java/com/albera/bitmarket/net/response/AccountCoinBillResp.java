/*
 * Holds a list of records: DataBean wraps a list of BillsBean entries and inherits limitCount and
 * limitMsg from BaseDateBean. Each BillsBean carries ids, status, confirmation counts, times,
 * amount, fee, coin name, addresses, links and reason text through plain getters and setters, with
 * no checks or derived values. The list and its entries come out exactly as set.
 */
package com.albera.bitmarket.net.response;

import java.util.List;

public class AccountCoinBillResp extends BaseResp {

    /**
     * null until setData runs; check it before reading the list.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean extends BaseDateBean {

        /**
         * Null until setBills; an empty list and a null list are different states that readers
         * must both handle.
         */
        private List<BillsBean> bills;

        public List<BillsBean> getBills() {
            return bills;
        }

        /**
         * Stores the given list itself, not a copy, so later changes to it show through getBills.
         */
        public void setBills(List<BillsBean> bills) {
            this.bills = bills;
        }

    }

    //coin bill
    public static class BillsBean {

        /**
         * A long, so ids past the int range still fit; Detail in AccountBillDetailResp holds id as
         * an int.
         */
        private long id;
        private int status;
        private String txid;
        /**
         * Confirmation counts are stored as given; no method relates current to success.
         */
        private int currentConfirmations;
        private int successConfirmations;
        /**
         * Text time beside the numeric createTimestamp; neither is derived from the other.
         */
        private String createTime;
        private long createTimestamp;
        /**
         * A double, while fee is a String; doubles carry binary rounding, e.g. 0.1 + 0.2 is
         * 0.30000000000000004.
         */
        private double amount;
        private String fee;
        private String coinName;
        private String addressUrl;
        private String txUrl;
        private String toAddress;
        private String fromAddress;

        /**
         * reason, reasonCode and clientValue are free text, null when never set.
         */
        private String reason;
        private String reasonCode;
        private String clientValue;

        public String getAddressUrl() {
            return addressUrl;
        }

        public double getAmount() {
            return amount;
        }

        public String getClientValue() {
            return clientValue;
        }

        public String getCoinName() {
            return coinName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public long getCreateTimestamp() {
            return createTimestamp;
        }

        public int getCurrentConfirmations() {
            return currentConfirmations;
        }

        public String getFee() {
            return fee;
        }

        public String getFromAddress() {
            return fromAddress;
        }

        public long getId() {
            return id;
        }

        public String getReason() {
            return reason;
        }

        public String getReasonCode() {
            return reasonCode;
        }

        public int getStatus() {
            return status;
        }

        public int getSuccessConfirmations() {
            return successConfirmations;
        }

        public String getToAddress() {
            return toAddress;
        }

        public String getTxUrl() {
            return txUrl;
        }

        public String getTxid() {
            return txid;
        }

        public void setAddressUrl(String addressUrl) {
            this.addressUrl = addressUrl;
        }

        /**
         * No validation: negative, zero or NaN amounts are kept as given.
         */
        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setClientValue(String clientValue) {
            this.clientValue = clientValue;
        }

        public void setCoinName(String coinName) {
            this.coinName = coinName;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setCreateTimestamp(long createTimestamp) {
            this.createTimestamp = createTimestamp;
        }

        public void setCurrentConfirmations(int currentConfirmations) {
            this.currentConfirmations = currentConfirmations;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public void setFromAddress(String fromAddress) {
            this.fromAddress = fromAddress;
        }

        /**
         * Takes a long to match the field; no range check.
         */
        public void setId(long id) {
            this.id = id;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setReasonCode(String reasonCode) {
            this.reasonCode = reasonCode;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSuccessConfirmations(int successConfirmations) {
            this.successConfirmations = successConfirmations;
        }

        public void setToAddress(String toAddress) {
            this.toAddress = toAddress;
        }

        public void setTxUrl(String txUrl) {
            this.txUrl = txUrl;
        }

        public void setTxid(String txid) {
            this.txid = txid;
        }
    }
}
