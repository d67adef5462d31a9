/*
 * Collects withdrawal fields one at a time, then toMap flattens them into a key-value map that
 * leaves out every null field.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
class WithdrawRequest {
    /**
     * This field and withdrawAddrId start at 0, not null, so toMap sends both unless they are set
     * to null.
     */
    var coinType: Int? = 0              // 币种类型
    var withdrawAddrId: Int? = 0        // 提币记录ID
    var withdrawAmount: String? = null  // 提币数量
    var address: String? = null         // 提币地址
    var addressMemo: String? = null     // 地址标记
    var addressRemark: String? = null   // 备注
    var mfaToken: String? = null        // MFA授权令牌
    var withdrawToken: String? = null   // 提币令牌

    fun toMap(): Map<String, Any> {
        // A fresh request maps to just coinType 0 and withdrawAddrId 0.
        val map = hashMapOf<String, Any>()
        coinType?.let { map["coinType"] = it }
        withdrawAddrId?.let { map["withdrawAddrId"] = it }
        withdrawAmount?.let { map["withdrawAmount"] = it }
        address?.let { map["address"] = it }
        addressMemo?.let { map["addressMemo"] = it }
        addressRemark?.let { map["addressRemark"] = it }
        mfaToken?.let { map["mfaToken"] = it }
        withdrawToken?.let { map["withdrawToken"] = it }
        return map
    }
}
