/*
 * Holds one wallet balance: DataBean, which inherits limitCount and limitMsg, wraps a single
 * WalletBean. WalletBean keeps balances, fees and minimum counts as Strings, the coin type and
 * withdraw precision as ints, and two boolean flags named canWithdraw and canRecharge. Every
 * accessor is a plain read or write with no parsing, rounding or checks.
 */
package com.albera.bitmarket.net.response;

public class FinanceWaleltBalanceResp extends BaseResp {

    /**
     * null until setData runs; getData().getWallet() needs two null checks, as wallet may be null
     * too.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean extends BaseDateBean {

        private WalletBean wallet;

        public WalletBean getWallet() {
            return wallet;
        }

        /**
         * Replaces the wallet reference; passing null clears it.
         */
        public void setWallet(WalletBean wallet) {
            this.wallet = wallet;
        }


    }

    public static class WalletBean {

        /**
         * An int kept as given; nothing here applies it to the String amounts or checks its range.
         */
        private int withdrawPrecision;
        /**
         * The minimum counts and fees are Strings and must be parsed, e.g. with BigDecimal, before
         * comparing; compared as text, "10" sorts before "9".
         */
        private String minWithdrawCount;
        private String rechargeFee;
        private String coinName;
        private String withdrawFee;
        private int coinType;
        /**
         * Each balance and its local counterpart are separate Strings; nothing here derives one
         * from another.
         */
        private String availableBalance;
        private String availableLocalBalance;
        private String frozenBalance;
        private String frozenLocalBalance;
        private String totalBalance;
        private String totalLocalBalance;
        private String coinShortName;
        private String minRechargeCount;
        /**
         * Both flags default to false, so a wallet with the flags never set reads false for both.
         */
        private boolean canWithdraw;
        private boolean canRecharge;

        public String getAvailableBalance() {
            return availableBalance;
        }

        public String getAvailableLocalBalance() {
            return availableLocalBalance;
        }

        public String getCoinName() {
            return coinName;
        }

        public String getCoinShortName() {
            return coinShortName;
        }

        /**
         * Returns the raw int type code; the class gives no mapping to coin names.
         */
        public int getCoinType() {
            return coinType;
        }

        public String getFrozenBalance() {
            return frozenBalance;
        }

        public String getFrozenLocalBalance() {
            return frozenLocalBalance;
        }

        public String getMinRechargeCount() {
            return minRechargeCount;
        }

        public String getMinWithdrawCount() {
            return minWithdrawCount;
        }

        public String getRechargeFee() {
            return rechargeFee;
        }

        public String getTotalBalance() {
            return totalBalance;
        }

        public String getTotalLocalBalance() {
            return totalLocalBalance;
        }

        public String getWithdrawFee() {
            return withdrawFee;
        }

        /**
         * Returned as stored; reads 0 both when sent as zero and when never set.
         */
        public int getWithdrawPrecision() {
            return withdrawPrecision;
        }

        public boolean isCanRecharge() {
            return canRecharge;
        }

        public boolean isCanWithdraw() {
            return canWithdraw;
        }

        /**
         * Stored as text exactly as given, with no parsing or trimming.
         */
        public void setAvailableBalance(String availableBalance) {
            this.availableBalance = availableBalance;
        }

        public void setAvailableLocalBalance(String availableLocalBalance) {
            this.availableLocalBalance = availableLocalBalance;
        }

        public void setCanRecharge(boolean canRecharge) {
            this.canRecharge = canRecharge;
        }

        /**
         * No checks; the flags are independent of each other and of the balances.
         */
        public void setCanWithdraw(boolean canWithdraw) {
            this.canWithdraw = canWithdraw;
        }

        public void setCoinName(String coinName) {
            this.coinName = coinName;
        }

        public void setCoinShortName(String coinShortName) {
            this.coinShortName = coinShortName;
        }

        public void setCoinType(int coinType) {
            this.coinType = coinType;
        }

        public void setFrozenBalance(String frozenBalance) {
            this.frozenBalance = frozenBalance;
        }

        public void setFrozenLocalBalance(String frozenLocalBalance) {
            this.frozenLocalBalance = frozenLocalBalance;
        }

        public void setMinRechargeCount(String minRechargeCount) {
            this.minRechargeCount = minRechargeCount;
        }

        public void setMinWithdrawCount(String minWithdrawCount) {
            this.minWithdrawCount = minWithdrawCount;
        }

        public void setRechargeFee(String rechargeFee) {
            this.rechargeFee = rechargeFee;
        }

        public void setTotalBalance(String totalBalance) {
            this.totalBalance = totalBalance;
        }

        public void setTotalLocalBalance(String totalLocalBalance) {
            this.totalLocalBalance = totalLocalBalance;
        }

        public void setWithdrawFee(String withdrawFee) {
            this.withdrawFee = withdrawFee;
        }

        /**
         * Accepts any int, negative included.
         */
        public void setWithdrawPrecision(int withdrawPrecision) {
            this.withdrawPrecision = withdrawPrecision;
        }
    }
}
