/*
 * Holds the decoded body of a list of coins, each with its withdrawal settings and its saved
 * withdrawal addresses. Unlike the single-object responses beside it, data here is a List. Callers
 * iterate the DataBean entries and then each entry's nested address list.
 */
package com.albera.bitmarket.net.response;

import java.util.List;

public class WithdrawAddrListResp extends BaseResp {


    /**
     * data is null until set, so a missing list and an empty list are distinct states that callers
     * must both handle before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private int coinType;
        private String fshortName;
        /**
         * needMemo is an int, not a boolean, so callers compare it to a number. This class gives
         * no meaning to any value.
         */
        private int needMemo;
        /**
         * withdrawFee stays a string, so parsing it as a number and applying withdrawPrecision is
         * left to callers.
         */
        private String withdrawFee;
        private int withdrawPrecision;
        private boolean isBindTelephone;
        private List<FvirtualaddressWithdrawVOSBean> fvirtualaddressWithdrawVOS;

        public int getCoinType() {
            return coinType;
        }

        public void setCoinType(int coinType) {
            this.coinType = coinType;
        }

        public String getFshortName() {
            return fshortName;
        }

        public void setFshortName(String fshortName) {
            this.fshortName = fshortName;
        }

        public int getNeedMemo() {
            return needMemo;
        }

        public void setNeedMemo(int needMemo) {
            this.needMemo = needMemo;
        }

        public String getWithdrawFee() {
            return withdrawFee;
        }

        public void setWithdrawFee(String withdrawFee) {
            this.withdrawFee = withdrawFee;
        }

        public int getWithdrawPrecision() {
            return withdrawPrecision;
        }

        public void setWithdrawPrecision(int withdrawPrecision) {
            this.withdrawPrecision = withdrawPrecision;
        }

        /**
         * The field is named isBindTelephone, but its accessors are isBindTelephone() and
         * setBindTelephone(boolean), the usual bean form for a boolean. Bean introspection
         * therefore sees a property named bindTelephone.
         */
        public boolean isBindTelephone() {
            return isBindTelephone;
        }

        public void setBindTelephone(boolean bindTelephone) {
            isBindTelephone = bindTelephone;
        }

        public List<FvirtualaddressWithdrawVOSBean> getFvirtualaddressWithdrawVOS() {
            return fvirtualaddressWithdrawVOS;
        }

        public void setFvirtualaddressWithdrawVOS(List<FvirtualaddressWithdrawVOSBean> fvirtualaddressWithdrawVOS) {
            this.fvirtualaddressWithdrawVOS = fvirtualaddressWithdrawVOS;
        }

        /**
         * One saved address per entry. The outer DataBean's list may be null or empty when a coin
         * has no saved addresses.
         */
        public static class FvirtualaddressWithdrawVOSBean {

            private String fadderess;
            /**
             * fcreateTime is a long, so a millisecond-scale timestamp fits without overflow. This
             * class does not fix the unit.
             */
            private long fcreateTime;
            private int fid;

            private String fmemo;
            private String fremark;
            /**
             * version is a plain int carried with each address entry. Nothing here compares or
             * changes it.
             */
            private int version;

            public long getFcreateTime() {
                return fcreateTime;
            }

            public void setFcreateTime(long fcreateTime) {
                this.fcreateTime = fcreateTime;
            }

            public int getFid() {
                return fid;
            }

            public void setFid(int fid) {
                this.fid = fid;
            }

            public String getFadderess() {
                return fadderess;
            }

            public void setFadderess(String fadderess) {
                this.fadderess = fadderess;
            }

            public String getFmemo() {
                return fmemo;
            }

            public void setFmemo(String fmemo) {
                this.fmemo = fmemo;
            }

            public String getFremark() {
                return fremark;
            }

            public void setFremark(String fremark) {
                this.fremark = fremark;
            }

            public int getVersion() {
                return version;
            }

            public void setVersion(int version) {
                this.version = version;
            }
        }
    }
}
