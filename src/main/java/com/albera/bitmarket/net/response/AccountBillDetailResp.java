/*
 * Holds one record: the response wraps a single Detail, whose private fields hold ids, status,
 * confirmation counts, times, amount, fee, coin name, addresses, links and reason text, each
 * exposed through a plain getter and setter. No method computes or checks anything, so values come
 * out exactly as set. Unlike the list entries in AccountCoinBillResp, Detail keeps id as an int
 * and adds updateTimestamp, channelName and count.
 */
package com.albera.bitmarket.net.response;

public class AccountBillDetailResp extends BaseResp {

    /**
     * null until setData runs, so code reading fields through getData() must check for null first.
     */
    private Detail data;

    public Detail getData() {
        return data;
    }

    public void setData(Detail data) {
        this.data = data;
    }

    public static class Detail {

        /**
         * An int, so ids above 2147483647 cannot be held here, unlike the long id of the BillsBean
         * entries.
         */
        private int id;
        /**
         * Stored as a bare int; the class gives no meaning to particular values.
         */
        private int status;
        private String txid;
        /**
         * Both confirmation counts are stored as given; nothing here compares them, so a state
         * like 3 of 6 must be worked out by the reader.
         */
        private int currentConfirmations;
        private int successConfirmations;
        /**
         * Kept as text beside the numeric createTimestamp; the class does not keep the two in
         * step.
         */
        private String createTime;
        private long createTimestamp;
        private long updateTimestamp;
        /**
         * A double, unlike the String fee, so adding amounts can show binary rounding: 0.1 + 0.2
         * yields 0.30000000000000004.
         */
        private double amount;
        /**
         * Text, so it must be parsed before any arithmetic with amount.
         */
        private String fee;
        private String coinName;
        private String addressUrl;
        private String txUrl;
        private String toAddress;
        /**
         * The explicit null matches the default; it stays null until setFromAddress runs.
         */
        private String fromAddress = null;
        private String channelName;
        private String reasonCode;
        private String reason;
        /**
         * clientValue and count are free text; nothing here parses them.
         */
        private String clientValue;
        private String count;

        public String getAddressUrl() {
            return addressUrl;
        }

        /**
         * Returns the raw double; no rounding or scaling happens in this class.
         */
        public double getAmount() {
            return amount;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getClientValue() {
            return clientValue;
        }

        public String getCoinName() {
            return coinName;
        }

        public String getCount() {
            return count;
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

        public int getId() {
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

        public long getUpdateTimestamp() {
            return updateTimestamp;
        }

        public void setAddressUrl(String addressUrl) {
            this.addressUrl = addressUrl;
        }

        /**
         * Accepts any double, including negative or NaN values, without checks.
         */
        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public void setClientValue(String clientValue) {
            this.clientValue = clientValue;
        }

        public void setCoinName(String coinName) {
            this.coinName = coinName;
        }

        public void setCount(String count) {
            this.count = count;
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

        public void setId(int id) {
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

        public void setUpdateTimestamp(long updateTimestamp) {
            this.updateTimestamp = updateTimestamp;
        }
    }
}
