package com.albera.bitmarket.net.request;

/**
 * sex and identityType are ints, so they are always sent and signed, as 0 when never set. The
 * other fields drop out when null.
 */
public class AuthKycRequest extends BaseRequest {
    //真实姓名
    public String realName;
    //身份证号
    public String identityNo;
    //性别
    public int sex;
    //出生日期
    public String birthday;
    //国家
    public String country;
    //身份证类型
    public int identityType;
    //正面照
    public String identityFrontImageId;
    //反面照
    public String identityBackImageId;
    //手持照
    public String identityHandheldImageId;
}
