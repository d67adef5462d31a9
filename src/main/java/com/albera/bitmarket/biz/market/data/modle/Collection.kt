/*
 * One entry linking a record id to a symbol id and symbol name.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class Collection(
    val id: Int,
    val symbol_id: Int,
    val symbol_name: String
)
