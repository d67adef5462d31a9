/*
 * Holds the reply to an entrust request: a nullable entrust id and a flag for whether a trade
 * password is needed. The flag is a primitive boolean, so it reads false unless set.
 */
package com.albera.bitmarket.biz.trading.data.model;

import androidx.annotation.Keep;

import com.albera.bitmarket.net.response.BaseResp;

@Keep
public class TradeEntrustResp extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Keep
    public static class DataBean extends BaseDateBean {
        /**
         * A boxed Long, so it stays null when never set rather than reading zero.
         */
        Long entrustId;
        boolean isNeedTradePassword;

        public Long getEntrustId() {
            return entrustId;
        }

        public boolean isNeedTradePassword() {
            return isNeedTradePassword;
        }

        public void setEntrustId(Long entrustId) {
            this.entrustId = entrustId;
        }

        /**
         * The setter drops the "is" prefix while the getter keeps it, so both names must stay as
         * they are for anything that pairs them by name.
         */
        public void setNeedTradePassword(boolean needTradePassword) {
            isNeedTradePassword = needTradePassword;
        }
    }
}
