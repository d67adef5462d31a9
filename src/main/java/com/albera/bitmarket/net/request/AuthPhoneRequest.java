/*
 * Phone-related string fields; BaseRequest drops nulls and trims values before signing them.
 */
package com.albera.bitmarket.net.request;

public class AuthPhoneRequest extends BaseRequest {
    public String areaCode;
    public String phone;
    public String phoneCode;
    public String local;
    public String mfaToken;
    public String scyToken;
}
