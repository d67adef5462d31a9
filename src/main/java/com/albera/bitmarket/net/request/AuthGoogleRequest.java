/*
 * Six string fields; BaseRequest skips null ones and trims the rest when mapping.
 */
package com.albera.bitmarket.net.request;

public class AuthGoogleRequest extends BaseRequest {
    public String code;
    public String local;
    public String mfaToken;
    public String totpCode;
    public String scyToken;
    public String totpKey;
}
