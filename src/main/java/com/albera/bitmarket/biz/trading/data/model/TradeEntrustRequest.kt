/*
 * Holds the optional fields of an entrust request and flattens the ones that are set into a map
 * ready to send, always adding a fixed reqSource entry.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
class TradeEntrustRequest {
    var symbol:Int ?=null           //币对ID
    var reqNo:String ?=null        //编号
    var side:String ?=null         //买卖方向
    var tradePrice:String?=null        //成交价
    var tradeAmount:String?=null      //成交量
    var type:String ?= null       //委托类型

    /**
     * Null fields are skipped without complaint, so a missing side or price only shows up where
     * the map is used.
     */
    fun toMap(): Map<String, Any> {
        val map = HashMap<String, Any>()

        symbol?.let {
            map.put("symbol", it)
        }

        reqNo?.let {
            map.put("reqNo", it)
        }

        side?.let {
            map.put("side", it)
        }

        type?.let {
            map.put("type", it)
        }

        tradePrice?.let {
            map.put("tradePrice", it)
        }

        tradeAmount?.let {
            map.put("tradeAmount", it)
        }

        // Set after the optional fields, so every map carries reqSource as the string "4" and is
        // never empty.
        map.put("reqSource", "4")

        return map
    }
}
