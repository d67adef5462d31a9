/*
 * Pairs one Entrust with its list of Log records.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class TradeDetailResp (
    val entrust : Entrust,
    val logList: List<Log>
)
