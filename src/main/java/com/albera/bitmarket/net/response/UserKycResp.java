/*
 * Holds the decoded body returned by UserServes.getUserKyc. UserKycResp adds a single DataBean to
 * BaseResp, and DataBean nests a KycInfo holding the identity record. Values flow outward to
 * callers through plain getters. Nothing is computed or checked here, so any field may be absent
 * or left at its default.
 */
package com.albera.bitmarket.net.response;

public class UserKycResp extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * The short and the detailed feedback texts are kept as separate strings, and either may
         * be null independently of the other.
         */
        private String auditFeedbackMessage;
        private String auditFeedbackMessageDetail;
        /**
         * kycInfo is null until set. Callers must check it before reading identity fields, for
         * example when a response carries only a status and feedback texts.
         */
        private KycInfo kycInfo;
        /**
         * kycStatus is a primitive int, so a missing value reads as 0 and cannot be told apart
         * from an explicit 0. This class attaches no meaning to the numbers.
         */
        private int kycStatus;

        public String getAuditFeedbackMessage() {
            return auditFeedbackMessage;
        }

        public void setAuditFeedbackMessage(String auditFeedbackMessage) {
            this.auditFeedbackMessage = auditFeedbackMessage;
        }

        public String getAuditFeedbackMessageDetail() {
            return auditFeedbackMessageDetail;
        }

        public void setAuditFeedbackMessageDetail(String auditFeedbackMessageDetail) {
            this.auditFeedbackMessageDetail = auditFeedbackMessageDetail;
        }

        public KycInfo getKycInfo() {
            return kycInfo;
        }

        public void setKycInfo(KycInfo kycInfo) {
            this.kycInfo = kycInfo;
        }

        public int getKycStatus() {
            return kycStatus;
        }

        public void setKycStatus(int kycStatus) {
            this.kycStatus = kycStatus;
        }

        public static class KycInfo {

            private String birthday;
            private String country;
            /**
             * The three image fields hold identifier strings, not image bytes, and each may be
             * null on its own.
             */
            private String identityBackImageId;
            private String identityFrontImageId;
            private String identityHandheldImageId;
            private String identityNo;
            /**
             * identityType and sex are ints that read as 0 when absent. birthday stays a string
             * with no date parsing or validation here.
             */
            private int identityType;
            private String realName;
            private int sex;

            public String getBirthday() {
                return birthday;
            }

            public void setBirthday(String birthday) {
                this.birthday = birthday;
            }

            public String getCountry() {
                return country;
            }

            public void setCountry(String country) {
                this.country = country;
            }

            public int getSex() {
                return sex;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }

            public String getIdentityBackImageId() {
                return identityBackImageId;
            }

            public void setIdentityBackImageId(String identityBackImageId) {
                this.identityBackImageId = identityBackImageId;
            }

            public String getIdentityFrontImageId() {
                return identityFrontImageId;
            }

            public void setIdentityFrontImageId(String identityFrontImageId) {
                this.identityFrontImageId = identityFrontImageId;
            }

            public String getIdentityHandheldImageId() {
                return identityHandheldImageId;
            }

            public void setIdentityHandheldImageId(String identityHandheldImageId) {
                this.identityHandheldImageId = identityHandheldImageId;
            }

            public String getIdentityNo() {
                return identityNo;
            }

            public void setIdentityNo(String identityNo) {
                this.identityNo = identityNo;
            }

            public int getIdentityType() {
                return identityType;
            }

            public void setIdentityType(int identityType) {
                this.identityType = identityType;
            }

            public String getRealName() {
                return realName;
            }

            public void setRealName(String realName) {
                this.realName = realName;
            }
        }
    }
}
