/*
 * Four string fields; only non-empty ones enter the string BaseRequest signs.
 */
package com.albera.bitmarket.net.request;

public class AuthUnbindRequest extends BaseRequest {
    public String securityType;
    public String emailCode;
    public String phoneCode;
    public String totpCode;
}
