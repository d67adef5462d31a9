/*
 * Holds optional paging and filter values for a history request and turns them into a parameter
 * map that carries only the fields that were set.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
class DWHistoryRequest {
    var currentPage: Int? = null
    var sizePage: Int? = null
    var operationType: Int? = null
    var coinType: Int? = null

    /**
     * Null fields are omitted rather than sent as empty values, so a fresh request gives an empty
     * map; setting only currentPage = 1 and sizePage = 20 gives {currentPage=1, sizePage=20}.
     */
    fun toMap(): Map<String, Any> {
        val result: MutableMap<String, Any> = HashMap()
        currentPage?.let { result.put("currentPage", it) }
        sizePage?.let { result.put("sizePage", it) }
        operationType?.let { result.put("operationType", it) }
        coinType?.let { result.put("coinType", it) }
        return result
    }
}
