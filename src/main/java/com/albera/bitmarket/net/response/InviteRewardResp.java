/*
 * Wraps a DataBean of two totals kept as Strings plus the inherited limit fields; data is null
 * until setData runs, and the totals must be parsed before arithmetic.
 */
package com.albera.bitmarket.net.response;

public class InviteRewardResp extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean extends BaseDateBean {

        /**
         * Both totals are stored as text exactly as given.
         */
        private String userTotal;
        private String yesterdayTotal;

        public String getUserTotal() {
            return userTotal;
        }

        public String getYesterdayTotal() {
            return yesterdayTotal;
        }

        public void setUserTotal(String userTotal) {
            this.userTotal = userTotal;
        }

        public void setYesterdayTotal(String yesterdayTotal) {
            this.yesterdayTotal = yesterdayTotal;
        }
    }
}
