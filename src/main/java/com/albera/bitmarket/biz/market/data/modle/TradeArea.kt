/*
 * Groups one coin's trading mappings with its name, type and icon.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class TradeArea(
    var coinName: String,
    var coinType: String,
    var iconUrl: Any,
    var mappingList: MutableList<TradeMapping>
)
