package com.albera.bitmarket.net.response;

/**
 * The Google Authenticator key the server generates for binding.
 */
public class UserAddValidateGoogleResp extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String totpKey;

        public String getTotpKey() {
            return totpKey;
        }
    }
}
