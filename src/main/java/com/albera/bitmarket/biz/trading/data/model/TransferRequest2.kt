/*
 * A second transfer request shape holding an id, a quantity string and an integer transferType.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
class TransferRequest2 {
    var id: Int? = null

    var quantity: String? = null

    var transferType: Int? = null


    /**
     * Null fields are skipped; for example, with only quantity set to "1.5" the result is
     * {quantity=1.5}.
     */
    fun toMap(): Map<String, Any> {
        val map = HashMap<String, Any>()
        id?.let { map["id"] = it }
        quantity?.let { map["quantity"] = it }
        transferType?.let { map["transferType"] = it }
        return map
    }
}
