/*
 * Mutable request object whose fields are set one by one, then flattened by toMap into a parameter
 * map.
 */
package com.albera.bitmarket.biz.spot.data.modle

import androidx.annotation.Keep

@Keep class WithdrawAddressRequest {
    var coinType: Int? = null
    var withdrawAddrId: String? = null
    var withdrawAddr: String? = null
    var withdrawRemark: String? = null
    var withdrawMemo: String? = null
    var mfaToken: String? = null

    /**
     * Copies only non-null fields, keyed by their property names, so unset fields are left out;
     * setting just coinType=1 and mfaToken gives a two-entry map.
     */
    fun toMap(): Map<String, Any> {
        val param: MutableMap<String, Any> = HashMap()
        coinType?.apply { param["coinType"] = this }
        withdrawAddrId?.apply { param["withdrawAddrId"] = this }
        withdrawAddr?.apply { param["withdrawAddr"] = this }
        withdrawRemark?.apply { param["withdrawRemark"] = this }
        withdrawMemo?.apply { param["withdrawMemo"] = this }
        mfaToken?.apply { param["mfaToken"] = this }
        return param
    }
}
