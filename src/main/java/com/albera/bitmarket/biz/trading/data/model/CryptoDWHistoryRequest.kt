/*
 * Gathers optional paging and filter fields for a crypto deposit or withdraw history query, and
 * flattens the ones that are set into a map.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep
import java.util.HashMap

@Keep
class CryptoDWHistoryRequest {
    var page: Int? = null
    var currentPage: Int? = null
    var sizePage:Int? = null
    var pageSize:Int? = null
    var operationType:Int? = null
    var coinType:Int? = null
    companion object{
        const val CRYPTO_DEPOSIT = 1
        const val CRYPTO_WITHDRAW = 2
    }

    /**
     * Adds an entry only for a non-null field, keyed by its property name. For example, page=1 and
     * operationType=CRYPTO_WITHDRAW give {page=1, operationType=2}, and all nulls give an empty
     * map.
     */
    fun toMap() : Map<String, Any>{
        val map = HashMap<String, Any>()
        page?.let { map.put("page", it) }
        currentPage?.let { map.put("currentPage", it) }
        sizePage?.let { map.put("sizePage", it) }
        pageSize?.let { map.put("pageSize", it) }
        operationType?.let { map.put("operationType", it) }
        coinType?.let { map.put("coinType", it) }
        return map
    }
}
