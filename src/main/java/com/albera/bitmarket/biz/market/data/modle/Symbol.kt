package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

/**
 * {
 * "id": 1,
 * "sortIndex": 1,
 * "symbolId": 4,
 * "symbolName": "1231232"
 * }
 */

@Keep
data class Symbol(val id: Int, val sortIndex: Int, val symbolId: Int, val symbolName: String)
