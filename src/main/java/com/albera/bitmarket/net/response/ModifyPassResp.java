/*
 * Holds the decoded body of a response whose payload lists the account's area code, email, phone
 * and binding kind, four yes/no flags for phone code, email code, TOTP code and login password,
 * and a token string. ModifyPassResp adds one data field to what BaseResp carries. Callers read
 * DataBean through its getters to decide which inputs to ask for.
 */
package com.albera.bitmarket.net.response;

public class ModifyPassResp extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * DataBean is a non-static inner class, so each instance is bound to an enclosing
     * ModifyPassResp. Code outside must create one as resp.new DataBean(), unlike the static
     * DataBean classes in the other response types.
     */
    public class DataBean extends BaseDateBean{

        private String areaCode;
        private String email;
        private String phone;
        private String bindType;
        /**
         * The four need* flags are primitives that default to false, so a payload that omits one
         * reads the same as one that sets it to false.
         */
        private boolean needPhoneCode;
        private boolean needEmailCode;
        private boolean needTotpCode;
        private boolean needLoginPassword;
        /**
         * scyToken starts as null and stays null until setScyToken is called or the field is
         * filled from a response.
         */
        private String scyToken;

        public String getAreaCode() {
            return areaCode;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getBindType() {
            return bindType;
        }

        public boolean isNeedPhoneCode() {
            return needPhoneCode;
        }


        public boolean isNeedEmailCode() {
            return needEmailCode;
        }

        public void setNeedEmailCode(boolean needEmailCode) {
            this.needEmailCode = needEmailCode;
        }

        public boolean isNeedTotpCode() {
            return needTotpCode;
        }



        public boolean isNeedLoginPassword() {
            return needLoginPassword;
        }

        public void setNeedLoginPassword(boolean needLoginPassword) {
            this.needLoginPassword = needLoginPassword;
        }



        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setBindType(String bindType) {
            this.bindType = bindType;
        }

        public void setNeedPhoneCode(boolean needPhoneCode) {
            this.needPhoneCode = needPhoneCode;
        }



        public void setNeedTotpCode(boolean needTotpCode) {
            this.needTotpCode = needTotpCode;
        }

        public String getScyToken() {
            return scyToken;
        }

        public void setScyToken(String scyToken) {
            this.scyToken = scyToken;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }
    }

}
