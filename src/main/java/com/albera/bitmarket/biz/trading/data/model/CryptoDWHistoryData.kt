/*
 * Pairs a mutable list of Bill records with the Page info for them.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class CryptoDWHistoryData(
    val bills: MutableList<Bill>,
    val page:Page
)
