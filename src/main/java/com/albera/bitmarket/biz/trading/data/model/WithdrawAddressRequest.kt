package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

/**
 * Request body for a withdraw address
 */
@Keep
class WithdrawAddressRequest {
    /**
     * Every field starts as null, so each one is optional until set.
     */
    var coinType: Int? = null           // Coin type
    var withdrawAddrId: String? = null  // Address ID
    var withdrawAddr: String? = null    // Recipient address
    var withdrawRemark: String? = null  // Remark / label
    var withdrawMemo: String? = null    // Address memo
    var mfaToken: String? = null        // MFA verification token

    /**
     * Null fields are left out instead of being sent as null, so a fresh instance yields an empty
     * map.
     */
    fun toMap(): Map<String, Any> {
        return hashMapOf<String, Any>().apply {
            coinType?.let { put("coinType", it) }
            withdrawAddrId?.let { put("withdrawAddrId", it) }
            withdrawAddr?.let { put("withdrawAddr", it) }
            withdrawRemark?.let { put("withdrawRemark", it) }
            withdrawMemo?.let { put("withdrawMemo", it) }
            mfaToken?.let { put("mfaToken", it) }
        }
    }
}
