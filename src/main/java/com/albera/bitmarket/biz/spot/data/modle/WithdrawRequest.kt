/*
 * Mutable withdrawal request filled in field by field, then turned by toMap into a parameter map
 * of its non-null values.
 */
package com.albera.bitmarket.biz.spot.data.modle

import androidx.annotation.Keep

@Keep class WithdrawRequest {
    /**
     * coinType and withdrawAddrId start at 0, not null, so toMap sends them unless they are set to
     * null.
     */
    var coinType: Int? = 0
    var withdrawAddrId: Int? = 0
    var withdrawAmount: String? = null
    var address: String? = null
    var addressMemo: String? = null
    var addressRemark: String? = null
    var mfaToken: String? = null
    var withdrawToken: String? = null

    /**
     * A fresh request with only withdrawAmount "0.5" set gives coinType=0, withdrawAddrId=0 and
     * withdrawAmount="0.5".
     */
    fun toMap(): Map<String, Any> {
        val params: MutableMap<String, Any> = HashMap()
        coinType?.apply { params["coinType"] = this }
        withdrawAddrId?.apply { params["withdrawAddrId"] = this }
        withdrawAmount?.apply { params["withdrawAmount"] = this }
        address?.apply { params["address"] = this }
        addressMemo?.apply { params["addressMemo"] = this }
        addressRemark?.apply { params["addressRemark"] = this }
        mfaToken?.apply { params["mfaToken"] = this }
        withdrawToken?.apply { params["withdrawToken"] = this }
        return params
    }
}
