/*
 * Address-edit fields; the int coinType is always mapped and signed, even when left at 0.
 */
package com.albera.bitmarket.net.request;

public class WithdrawAddrEditRequest extends BaseRequest {
    public int coinType;//币种类型
    public String withdrawAddr;//提币地址
    public String mfaToken ;
    public String withdrawAddrId;
    public String withdrawMemo;
    public String withdrawRemark;
}
