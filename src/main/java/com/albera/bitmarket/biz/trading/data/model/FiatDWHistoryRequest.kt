/*
 * Collects optional filters for a paged fiat history query. Callers set any of the nullable
 * fields, then call toMap, which copies only the non-null ones into the parameter map.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
class FiatDWHistoryRequest {
    companion object {
        const val FIAT_BUY = "buy-crypto"
        const val FIAT_SELL = "sell-crypto"
        const val FIAT_DEPOSIT = 11
        const val FIAT_WITHDRAW = 12
    }

    var requestId: String? = null
    var coinId: Int? = null
    var businessType: String? = null
    var currentPage: Int? = null
    var pageSize: Int? = null

    /**
     * If nothing is set, the result is an empty map. A field set to null is omitted, not written
     * as a null value.
     */
    fun toMap(): Map<String, Any> {
        val map = HashMap<String, Any>()
        requestId?.let {
            map.put("requestId", it)
        }
        coinId?.let {
            map.put("coinId", it)
        }
        businessType?.let {
            map.put("businessType", it)
        }
        currentPage?.let {
            map.put("currentPage", it)
        }
        pageSize?.let {
            map.put("pageSize", it)
        }

        return map
    }
}
