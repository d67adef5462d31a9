/*
 * String fields that BaseRequest maps and signs; null fields are left out.
 */
package com.albera.bitmarket.net.request;

public class AuthEmailRequest extends BaseRequest {
    public String email;
    public String local;
    public String mfaToken;
    public String emailCode;
    public String scyToken;
}
