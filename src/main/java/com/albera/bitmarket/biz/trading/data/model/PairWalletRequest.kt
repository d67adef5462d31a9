/*
 * Collects optional pair and wallet query values and turns the ones that are set into a
 * string-keyed map for a request.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
class PairWalletRequest {
    var symbol:Int ?=null         // 币对ID
    var coinType:Int ?=null       // 币种ID
    var local:String?=null        // 地区:字母缩写
    var currency:String?=null     //币种

    /**
     * Only non-null fields become entries, and each key matches its property name, so a request
     * with nothing set gives an empty map.
     */
    fun toMap(): Map<String, Any> {
        val map = HashMap<String,Any>()

        symbol?.let {
            map.put("symbol", it )
        }

        coinType?.let {
            map.put("coinType", it )
        }

        local?.let {
            map.put("local", it )
        }

        currency?.let {
            map.put("currency", it )
        }

        return map
    }
}
