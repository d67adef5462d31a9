/*
 * Device fields that BaseRequest.toMap gathers by reflection; it also declares its own public sign
 * field.
 */
package com.albera.bitmarket.net.request;

public class BindDeviceReq extends BaseRequest {
    public String deviceId;
    public String local;
    public String vendor;
    public String token;
    public String osVersion;
    public String platform;
    public String softVersion;
    public String action;
    public String sign;


}
