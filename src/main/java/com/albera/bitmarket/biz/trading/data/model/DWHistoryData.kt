/*
 * Pairs a list of Bill entries with the Page data that describes them.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class DWHistoryData (
    val bills: List<Bill>,
    val page: Page
)
