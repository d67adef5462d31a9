/*
 * A trading symbol entry with a mutable collected flag and icon URL, identified by symbolId alone.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class SimpleTradMap(val symbolId: Int, val symbolName: String, var isCollected: Boolean = false, var iconUrl:String = ""){
    /**
     * Name, collected flag and icon are ignored, so entries with the same symbolId are equal.
     */
    override fun equals(other: Any?): Boolean {
        if(other is SimpleTradMap){
            return other.symbolId == symbolId
        }

        return false
    }

    override fun hashCode(): Int {
        return symbolId
    }
}
