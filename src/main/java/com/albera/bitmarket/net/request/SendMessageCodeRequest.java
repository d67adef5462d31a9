/*
 * The int type is always mapped and signed, even when zero.
 */
package com.albera.bitmarket.net.request;

public class SendMessageCodeRequest extends BaseRequest {
    public String local;
    public int type;
    public String email;
    public String areaCode;
    public String phone;
}
