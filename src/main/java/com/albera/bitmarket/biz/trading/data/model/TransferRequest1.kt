/*
 * A mutable transfer request: the caller sets fields one by one, then toMap flattens them into a
 * parameter map.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
class TransferRequest1 {
    var coin: String? = null
    var coinId: Int? = null
    var count: String? = null
    var requestId: String? = null

    /**
     * Only non-null fields become entries, so unset fields are left out rather than sent as null,
     * and an untouched request yields an empty map.
     */
    fun toMap(): Map<String, Any> {
        val map = HashMap<String, Any>()
        coin?.let { map["coin"] = it }
        coinId?.let { map["coinId"] = it }
        count?.let { map["count"] = it }
        requestId?.let { map["requestId"] = it }
        return map
    }
}
