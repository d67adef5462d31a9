package com.albera.bitmarket.net.response;

/**
 * Whether withdrawals of a coin need a memo, and the memo to fill in.
 */
public class AccountMemoResp extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        public int needMemo;
        public String rechargeMemo;
    }
}
