/*
 * Holds the user security response: BaseResp plus a DataBean of account flags (email, Google,
 * phone, login and trade password), contact details, last-login details, level, invite figures and
 * a list of level descriptions. All classes are plain beans with private fields, getters and
 * setters and no logic, kept whole through shrinking by @Keep. Two separate LevelDescBean classes
 * with the same fields exist, one directly in UserSecurityResp and one inside DataBean; the
 * levelDesc list uses the inner one.
 */
package com.albera.bitmarket.biz.account.data.model;

import androidx.annotation.Keep;

import com.albera.bitmarket.net.response.BaseResp;

import java.util.List;

@Keep
public class UserSecurityResp extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Same fields as DataBean.LevelDescBean but a distinct type; a list typed with one will not
     * accept the other, so use the qualified name with care.
     */
    @Keep
    public static class LevelDescBean {
        private String description;
        private int level;
        private String title;
        private int titleLimit;
        private int value;

        public String getDescription() {
            return description;
        }

        public int getLevel() {
            return level;
        }

        public String getTitle() {
            return title;
        }

        public int getTitleLimit() {
            return titleLimit;
        }

        public int getValue() {
            return value;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleLimit(int titleLimit) {
            this.titleLimit = titleLimit;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    @Keep
    public static class DataBean {

        /**
         * Getters for these flags are named isIsBindEmail and so on after the field names. Fields
         * never set keep Java defaults: false, 0 and null.
         */
        private boolean isBindEmail;
        private boolean isBindGoogle;
        private boolean isBindTelephone;
        private boolean isLoginPassword;
        private boolean isTradePassword;
        private String areaCode;
        /**
         * A plain int with no range check here.
         */
        private int bindType;
        /**
         * Snake-case name kept as is; getDevice_name and setDevice_name follow it, so rename all
         * three together or not at all.
         */
        private String device_name;
        private String email;
        private int identityImgStatus;
        private String introNo;
        private int introUserTotal;
        private String latestLoginIp;
        /**
         * Last login is held twice, as this String and as the long timestamp below; nothing in
         * this class keeps the two in step.
         */
        private String latestLoginTime;
        private long latestLoginTimestamp;
        private int level;
        private String loginName;
        private String telNumber;
        /**
         * Inside DataBean this resolves to DataBean.LevelDescBean, the nearer nested class, not
         * UserSecurityResp.LevelDescBean; null if never set.
         */
        private List<LevelDescBean> levelDesc;


        public String getAreaCode() {
            return areaCode;
        }

        public int getBindType() {
            return bindType;
        }

        public String getDevice_name() {
            return device_name;
        }

        public String getEmail() {
            return email;
        }

        public int getIdentityImgStatus() {
            return identityImgStatus;
        }

        public String getIntroNo() {
            return introNo;
        }

        public int getIntroUserTotal() {
            return introUserTotal;
        }

        public String getLatestLoginIp() {
            return latestLoginIp;
        }

        public String getLatestLoginTime() {
            return latestLoginTime;
        }

        public long getLatestLoginTimestamp() {
            return latestLoginTimestamp;
        }

        public int getLevel() {
            return level;
        }

        /**
         * Returns the stored list itself, not a copy, so a caller that changes it changes this
         * bean.
         */
        public List<LevelDescBean> getLevelDesc() {
            return levelDesc;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getTelNumber() {
            return telNumber;
        }

        public boolean isIsBindEmail() {
            return isBindEmail;
        }

        public boolean isIsBindGoogle() {
            return isBindGoogle;
        }

        public boolean isIsBindTelephone() {
            return isBindTelephone;
        }

        public boolean isIsLoginPassword() {
            return isLoginPassword;
        }

        public boolean isIsTradePassword() {
            return isTradePassword;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public void setBindType(int bindType) {
            this.bindType = bindType;
        }

        public void setDevice_name(String device_name) {
            this.device_name = device_name;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setIdentityImgStatus(int identityImgStatus) {
            this.identityImgStatus = identityImgStatus;
        }

        public void setIntroNo(String introNo) {
            this.introNo = introNo;
        }

        public void setIntroUserTotal(int introUserTotal) {
            this.introUserTotal = introUserTotal;
        }

        public void setIsBindEmail(boolean isBindEmail) {
            this.isBindEmail = isBindEmail;
        }

        public void setIsBindGoogle(boolean isBindGoogle) {
            this.isBindGoogle = isBindGoogle;
        }

        public void setIsBindTelephone(boolean isBindTelephone) {
            this.isBindTelephone = isBindTelephone;
        }

        public void setIsLoginPassword(boolean isLoginPassword) {
            this.isLoginPassword = isLoginPassword;
        }

        public void setIsTradePassword(boolean isTradePassword) {
            this.isTradePassword = isTradePassword;
        }

        public void setLatestLoginIp(String latestLoginIp) {
            this.latestLoginIp = latestLoginIp;
        }

        public void setLatestLoginTime(String latestLoginTime) {
            this.latestLoginTime = latestLoginTime;
        }

        public void setLatestLoginTimestamp(long latestLoginTimestamp) {
            this.latestLoginTimestamp = latestLoginTimestamp;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        /**
         * Stores the given list reference, so later changes to that list show through
         * getLevelDesc.
         */
        public void setLevelDesc(List<LevelDescBean> levelDesc) {
            this.levelDesc = levelDesc;
        }

        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }

        public void setTelNumber(String telNumber) {
            this.telNumber = telNumber;
        }

        /**
         * Element type of levelDesc; within DataBean, Java picks this class over the outer one of
         * the same name.
         */
        @Keep
        public static class LevelDescBean {

            private int level;
            private int titleLimit;
            private int value;
            private String description;
            private String title;

            public String getDescription() {
                return description;
            }

            public int getLevel() {
                return level;
            }

            public String getTitle() {
                return title;
            }

            public int getTitleLimit() {
                return titleLimit;
            }

            public int getValue() {
                return value;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setTitleLimit(int titleLimit) {
                this.titleLimit = titleLimit;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }
    }
}
