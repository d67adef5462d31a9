/*
 * Holds optional request fields that toMap turns into a parameter map.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
class MarketKlineRequest {
    var symbol: Int? = null
    var from: String? = null
    var to: String? = null
    var step: String? = null
    /**
     * Null fields get no key at all, so setting only symbol = 5 gives the map {symbol=5}.
     */
    fun toMap(): MutableMap<String, Any?> {
        val params: MutableMap<String, Any?> = HashMap()
        symbol?.let {
            params["symbol"] = symbol
        }
        from?.let {
            params["from"] = from
        }
        to?.let {
            params["to"] = to
        }
        step?.let {
            params["step"] = step
        }
        return params
    }
}
