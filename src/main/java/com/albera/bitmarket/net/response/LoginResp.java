/*
 * Wraps a DataBean of the login result: token and salt strings, a numeric area code, phone, email
 * and bind type. Its fields are package-private rather than private, and it adds accessors for the
 * limitCount it inherits from BaseDateBean.
 */
package com.albera.bitmarket.net.response;

public class LoginResp extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean extends BaseDateBean {

        String accessToken;
        /**
         * Kept as given; this class neither trims it nor passes it on.
         */
        String accessSalt;
        /**
         * Held as an int, so leading zeros cannot be kept: 86 and 086 are the same value.
         */
        int areaCode;
        String phone;
        String email;
        int bindType;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public int getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(int areaCode) {
            this.areaCode = areaCode;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public int getBindType() {
            return bindType;
        }

        public void setBindType(int bindType) {
            this.bindType = bindType;
        }

        public String getAccessSalt() {
            return accessSalt;
        }

        public void setAccessSalt(String accessSalt) {
            this.accessSalt = accessSalt;
        }

        /**
         * Reads the public field inherited from BaseDateBean; the same value is reachable directly
         * as limitCount.
         */
        public int getLimitCount() {
            return limitCount;
        }

        public void setLimitCount(int limitCount) {
            this.limitCount = limitCount;
        }
    }
}
